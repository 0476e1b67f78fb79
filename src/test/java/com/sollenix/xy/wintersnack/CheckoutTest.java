/*
 * Drives the order screen end to end against the shop server. Each test fixes the local clock
 * through at, seeds the cart database and opens OrderComitAcitivity. It then checks the screen's
 * texts, its toasts and the activities it starts, and reads the saved order back with direct form
 * posts. at changes the default time zone, so every date assertion depends on it having run first,
 * and restoreZone puts the zone back after each test.
 */
package com.sollenix.xy.wintersnack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenix.xy.wintersnack.activity.AddressManagerActivity;
import com.sollenix.xy.wintersnack.activity.LoginAcivity;
import com.sollenix.xy.wintersnack.activity.OrderComitAcitivity;
import com.sollenix.xy.wintersnack.activity.SelectPayAcitivity;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;
import com.sollenix.xy.wintersnack.view.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Checkout from the cart (pre-order, red packet, delivery date and slot, submit). */
public class CheckoutTest extends ShopTest {

    /**
     * Captured when JUnit builds the instance for a test, before at changes the default zone, so
     * restoreZone can undo the change and later tests see the real zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local time hour:minute through the default time zone; returns the local date. */
    private static LocalDate at(int hour, int minute) {
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        // An offset is chosen instead of setting the clock. The wanted minutes minus the current
        // UTC minutes are folded into -720..719, so the offset stays within twelve hours. Example:
        // for 20:45 with UTC at 03:10, 1245 - 190 + 720 = 1775, mod 1440 gives 335, and minus 720
        // gives -385, so the zone is -06:25 and the local time is 20:45 of the previous UTC day.
        // Seconds are left as they are.
        int diff = Math.floorMod(hour * 60 + minute - utc.getHour() * 60 - utc.getMinute() + 720, 1440) - 720;
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(diff * 60);
        TimeZone.setDefault(TimeZone.getTimeZone(offset));
        // The date is read in the new offset, because the local day can differ from the UTC day by
        // one.
        return utc.withZoneSameInstant(offset).toLocalDate();
    }

    /**
     * kv must hold name, value pairs, so its length must be even. The whole reply body is parsed
     * as a JSON object, and a failed call or a reply that is not an object throws and fails the
     * test.
     */
    private static JsonObject post(String endpoint, String... kv) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            body.add(kv[i], kv[i + 1]);
        }
        // Only orderlist is called over https; every other endpoint goes over http.
        String url = (endpoint.equals("orderlist") ? "https" : "http") + "://admin.shop.example/mobile/" + endpoint;
        return JsonParser.parseString(new OkHttpClient().newCall(new Request.Builder().url(url).post(body.build())
                .build()).execute().body().string()).getAsJsonObject();
    }

    private static void addAddress(String user) throws Exception {
        post("addUserAddress", "USER_ID", user, "NAME", "张三", "MOBILE", "13800000002", "SEX", "1",
                "ADDRESS", "江苏省\t\t南京市\t\t玄武区\t\t梅园新村\t\t3号楼", "COUNTY_ID", COUNTY, "COMMUNITY_ID", "1001");
    }

    private static OrderComitAcitivity open() {
        // setup runs the activity through create, start and resume, so the screen has already made
        // its first checks when this returns.
        return Robolectric.buildActivity(OrderComitAcitivity.class).setup().get();
    }

    private static String shown(OrderComitAcitivity order, int id) {
        return ((TextView) order.findViewById(id)).getText().toString();
    }

    @Test
    public void checkoutFromCart() throws Exception {
        LocalDate today = at(20, 45);
        String user = signUp("13800000002").getUser().getUsersId();
        chooseCounty();
        addAddress(user);
        // as GoodsAdapter puts a plain product (2 x 6.5) and a spec of 爆米花 (焦糖味 9.0) in the cart
        CartDatabaseHelper cart = new CartDatabaseHelper(RuntimeEnvironment.getApplication());
        cart.insertCartItem("101", "0", COUNTY, "原味薯片", "乐事", "product/101.png", 6.5f, 2);
        // The product row for 103 has count 0, so only its spec row counts. The goods come to 2 ×
        // 6.5 + 1 × 9.0 = 22.0, and with the 2.0 send price the screen shows 24.0.
        cart.insertCartItem("103", "1", COUNTY, "爆米花", "好丽友", "product/103.png", 8.0f, 0);
        cart.insertStandard("1032", "103", COUNTY, "好丽友", "焦糖味", "爆米花", 9.0f, 1);

        OrderComitAcitivity order = open();
        waitLoaded();
        assertTrue(texts(order.getWindow().getDecorView()).containsAll(List.of("张三", "爆米花\t\t焦糖味", "*1",
                "原味薯片", "*2", "是否使用您的红包红包金额为￥5.0")));
        assertEquals("￥2.0", shown(order, R.id.send_price));
        assertEquals("￥24.0", shown(order, R.id.sum_price));
        // Ticking the red packet takes its 5.0 off: 24.0 - 5.0 = 19.0.
        order.findViewById(R.id.red_packge).performClick();
        assertEquals("￥19.0", shown(order, R.id.sum_price));

        // after 20:30 the first day offered is the day after tomorrow, then six more
        assertEquals(today.plusDays(2).toString(), shown(order, R.id.time));
        order.findViewById(R.id.date_selector).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = dialog.findViewById(R.id.time);
        // The wheel has no rows to read or scroll until it has been laid out, so the test waits
        // for a height first.
        waitUntil(() -> wheel.getHeight() > 0);
        List<String> days = new ArrayList<>();
        // Offsets 2 through 8 give the seven expected days.
        for (int i = 2; i < 9; i++) {
            days.add(today.plusDays(i).toString());
        }
        assertEquals(days, texts(wheel));
        // the wheel shows three rows: scrolled two rows down, the finger lifts
        wheel.scrollTo(0, wheel.getHeight() * 2 / 3);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // The wheel settles on a row over time after the lift. Idling the main looper for 500 ms
        // lets it finish before confirm reads the choice, days.get(2), which is four days from
        // today.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(days.get(2), shown(order, R.id.time));
        // This slot is saved as 6:30-7:00 in the order detail below; the second test clicks no
        // slot and gets 6:00-6:30.
        order.findViewById(R.id.i_time1).performClick();

        order.findViewById(R.id.commit).performClick();
        waitLoaded();
        SelectPayAcitivity pay = follow(order);
        assertTrue(texts(pay.getWindow().getDecorView()).containsAll(List.of("原味薯片", "￥19.0")));
        // Reads the first unpaid order (STATE 0) of the user from the server; its price is the
        // 19.0 left after the red packet.
        JsonObject unpaid = post("orderlist", "USER_ID", user, "STATE", "0", "currentPage", "1")
                .getAsJsonArray("dataList").get(0).getAsJsonObject();
        assertEquals(19.0, unpaid.get("price").getAsDouble(), 0);
        JsonObject detail = post("orderDetail", "USER_ID", user, "ORDERLIST_ID", unpaid.get("orderlistId").getAsString());
        JsonObject o = detail.getAsJsonObject("order");
        JsonArray lines = detail.getAsJsonArray("proList");
        // Joins day, slot, money, cost, price, the first line's num and the second line's standId.
        // 5.0 and 2.0 match the red packet and the send price, 22.0 is the goods total before
        // either, 2 is the two bags of 101, and 1032 is the spec put in the cart.
        assertEquals(days.get(2) + " 6:30-7:00 5.0 2.0 22.0 2 1032", o.get("days").getAsString() + " "
                + o.get("times").getAsString() + " " + o.get("money") + " " + o.get("cost") + " " + o.get("price")
                + " " + lines.get(0).getAsJsonObject().get("num") + " "
                + lines.get(1).getAsJsonObject().get("standId").getAsString());
    }

    @Test
    public void minimumLoginAndAddressRules() throws Exception {
        LocalDate today = at(20, 15);
        // The account is registered by a direct post and nobody logs in, so the order screen below
        // starts logged out.
        post("regist", "MOBILE", "13800000003", "PASSWORD", "secret1", "COMMUNITY_ID", "1001", "COUNTY_ID", COUNTY);
        chooseCounty();
        CartDatabaseHelper cart = new CartDatabaseHelper(RuntimeEnvironment.getApplication());
        cart.insertCartItem("102", "0", COUNTY, "鲜虾条", "旺旺", "product/102.png", 4.0f, 1);
        // under the 5 yuan minimum the screen refuses
        OrderComitAcitivity order = open();
        // The refusal already happens inside setup: the toast is up and the activity is finishing
        // when open returns.
        assertEquals("不足起送价...", ShadowToast.getTextOfLatestToast());
        assertTrue(order.isFinishing());

        // not logged in: the login screen, then the pre-order for that user
        cart.updateCartItem("102", "0", COUNTY, null, null, null, 4.0f, 2);
        order = open();
        assertFalse(loading());
        // no red packet to tick before the pre-order reply
        CheckBox packet = order.findViewById(R.id.red_packge);
        packet.performClick();
        assertFalse(packet.isChecked());
        LoginAcivity login = follow(order);
        ((EditText) login.findViewById(R.id.phone)).setText("13800000003");
        ((EditText) login.findViewById(R.id.pass)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        waitUntil(login::isFinishing);
        // Passing the login result back lets the screen make its request; after waitLoaded no
        // further screen has been started.
        giveResult(order, login);
        waitLoaded();
        assertNull(shadowOf(order).getNextStartedActivity());
        assertEquals("是否使用您的红包红包金额为￥5.0", shown(order, R.id.red_packge));
        // before 20:30 the first day is tomorrow
        assertEquals(today.plusDays(1).toString(), shown(order, R.id.time));

        // no address yet: submitting asks for one; the address row opens the county's addresses
        order.findViewById(R.id.commit).performClick();
        // Without an address, submitting only toasts, and no pay screen is started.
        assertEquals("请设置地址...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(order).getNextStartedActivity());
        // The address is added for user id "1", the same id the order lookup at the end uses.
        addAddress("1");
        order.findViewById(R.id.set_address).performClick();
        // The address screen is started with the county id in the extra "a".
        assertEquals(COUNTY, shadowOf(order).peekNextStartedActivity().getStringExtra("a"));
        AddressManagerActivity addresses = follow(order);
        ListView list = addresses.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Picking the only row and passing the result back fills in the name on the order screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        giveResult(order, addresses);
        assertEquals("张三", shown(order, R.id.name));
        // the default slot goes in the form of the other slots
        order.findViewById(R.id.commit).performClick();
        waitLoaded();
        String id = post("orderlist", "USER_ID", "1", "STATE", "0", "currentPage", "1").getAsJsonArray("dataList")
                .get(0).getAsJsonObject().get("orderlistId").getAsString();
        assertEquals("6:00-6:30", post("orderDetail", "USER_ID", "1", "ORDERLIST_ID", id).getAsJsonObject("order")
                .get("times").getAsString());
    }
}
