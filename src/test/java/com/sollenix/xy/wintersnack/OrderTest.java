/*
 * Drives the order screens end to end under Robolectric. Static helpers post form requests
 * straight to the shop server to sign up a customer with an address and to place orders. Each test
 * then builds the activities and works them through tabs, pull-up paging, clicks and time-zone
 * changes. It compares the texts they show with what the server lists. customer() fills the static
 * user and address fields that order() sends, so it must run first in a test; PayTest reuses post,
 * customer and shown.
 */
package com.sollenix.xy.wintersnack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.xy.wintersnack.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import shopserver.ShopServer;

/** My orders (tabs, paging, cancel, detail, pay again) and the red packet / terms / about pages. */
public class OrderTest extends ShopTest {

    /**
     * Sends the arguments as alternating key and value form fields, so an odd count throws on kv[i
     * + 1]. The call blocks on the test thread and parses the whole reply body as one JSON object.
     */
    static JsonObject post(String endpoint, String... kv) throws IOException {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) b.add(kv[i], kv[i + 1]);
        return new Gson().fromJson(new OkHttpClient().newCall(new Request.Builder().url(
                "http://admin.shop.example/mobile/" + endpoint).post(b.build()).build()).execute().body().string(),
                JsonObject.class);
    }

    /**
     * Shared by customer(), which sets them, and order(), which sends them; being static, they
     * keep the last test's values until customer() runs again.
     */
    static String user, address;

    /** Signs up (5-yuan red packet), picks COUNTY and adds an address there. */
    static String customer() throws IOException {
        user = signUp("13800000001").getUser().getUsersId();
        chooseCounty();
        post("addUserAddress", "USER_ID", user, "NAME", "张三", "MOBILE", "13800000001", "ADDRESS", "梅园新村1号",
                "SEX", "1", "COUNTY_ID", COUNTY, "COMMUNITY_ID", "1001");
        // The customer was just created with a single address, so entry 0 of the list is the one
        // added above.
        address = post("userAddList", "USER_ID", user).getAsJsonArray("dataList").get(0).getAsJsonObject()
                .get("useraddressId").getAsString();
        return user;
    }

    /** Places an order as OrderComitAcitivity sends it; returns its number. */
    static String order(String json, String price, String cost, String money) throws IOException {
        // The delivery day and time slot are fixed strings, which payAgainFromRowAndFromDetail
        // later expects to see joined in the order detail.
        return post("addOrder", "COUNTY_ID", COUNTY, "USER_ID", user, "USERADDRESS_ID", address, "JSON", json,
                "TIMES", "6:00 到 6:30", "DATES", "2025-01-01", "MONEY", money, "PRICE", price, "COST", cost)
                .getAsJsonObject("order").get("ordernum").getAsString();
    }

    /**
     * getView() is null until the fragment's view exists, so this throws if the pager has not
     * created the tab's page.
     */
    static PullToRefreshListView page(MyorderAcitvity a, int tab) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        return (PullToRefreshListView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView()
                .findViewById(R.id.list);
    }

    /** Orders listed in a tab, -1 before the first reply. */
    static int rows(MyorderAcitvity a, int tab) {
        // The pull-to-refresh list wraps its adapter with header and footer views, so the count
        // comes from the wrapped adapter. A null adapter means no page has arrived yet; the -1
        // lets waitUntil keep polling instead of matching a count.
        HeaderViewListAdapter l = (HeaderViewListAdapter) page(a, tab).getRefreshableView().getAdapter();
        return l == null ? -1 : l.getWrappedAdapter().getCount();
    }

    /** The first shown order row of a tab. */
    static View row(MyorderAcitvity a, int tab) {
        ListView l = page(a, tab).getRefreshableView();
        // Header and footer children have no orderNum view, so the first child that has one is the
        // first order row on screen.
        for (int i = 0; i < l.getChildCount(); i++) {
            if (l.getChildAt(i).findViewById(R.id.orderNum) != null) return l.getChildAt(i);
        }
        throw new AssertionError("no row");
    }

    /** Pulls the tab's list up from its end, as a finger does. */
    static void pull(MyorderAcitvity a, int tab) {
        PullToRefreshListView p = page(a, tab);
        ListView l = p.getRefreshableView();
        // Moves the list to its end, because pulling up only starts refreshing once the last items
        // are in view.
        l.setSelection(l.getCount() - 2);
        // Lets the selection be laid out before the touches arrive.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        long t = SystemClock.uptimeMillis();
        // Down at y 300, ten moves of 30 px each up to y 0, then up: a 300 px drag, far past the
        // touch slop. Every event reuses the same time t.
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        for (int i = 1; i <= 10; i++) {
            p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 300 - 30 * i, 0));
        }
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 0, 0));
    }

    static void tab(MyorderAcitvity a, int tab) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Selecting the tab reloads that page, so the wait covers the request the switch sends.
        waitLoaded();
    }

    /**
     * One unit of product 101, in the JSON list format addOrder takes.
     */
    public static final String CHIPS = "[{\"id\":\"101\",\"num\":\"1\"}]";

    @Test
    public void myOrdersPageCancelAndReload() throws IOException {
        MyorderAcitvity guest = Robolectric.buildActivity(MyorderAcitvity.class).setup().get();
        // With no stored login, the orders screen sends the user to the login screen and, as the
        // next line checks, sends no request.
        assertEquals(LoginAcivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertFalse(loading());
        customer();
        String newest = null;
        // Eleven orders fill the first page of ten and leave one for page 2. newest ends as the
        // number from i = 10.
        for (int i = 0; i < 11; i++) {
            // the second newest has two products
            newest = i == 9 ? order("[{\"id\":\"101\",\"num\":\"1\"},{\"id\":\"102\",\"num\":\"1\"}]", "10.5", "2.0", "0")
                    : order(CHIPS, "6.5", "2.0", "0");
        }
        MyorderAcitvity a = Robolectric.buildActivity(MyorderAcitvity.class).setup().get();
        waitUntil(() -> rows(a, 0) == 10);
        List<String> first = texts(row(a, 0));
        // Texts 2 to 4 are the total, then the two buttons; 6.5 price plus 2.0 delivery with no
        // money off gives ￥8.5.
        assertEquals("订单编号：" + newest, first.get(0));
        assertEquals(List.of("￥8.5", "取消订单", "立即支付"), first.subList(2, 5));
        // a page that fails is asked for again on the next pull
        ShopServer.down(true);
        // The dialog shown before is kept so the wait can tell the failure dialog apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        pull(a, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && !loading());
        ShopServer.down(false);
        // pulling up brings page 2, then only says the end is reached
        pull(a, 0);
        // The failed request did not move past page 1, so this pull fetches page 2 and its one
        // order: 10 + 1 = 11.
        waitUntil(() -> rows(a, 0) == 11);
        pull(a, 0);
        waitLoaded();
        assertEquals("数据加载完成...", ShadowToast.getTextOfLatestToast());
        assertEquals(11, rows(a, 0));
        // coming back to a tab reloads it from its first page
        tab(a, 1);
        tab(a, 0);
        // The reload first replaces the 11 rows, so waiting for any other count avoids reading the
        // old list.
        waitUntil(() -> rows(a, 0) != 11);
        assertEquals(10, rows(a, 0));
        // cancel: the row goes, the server now lists it under 已完成 without buttons
        row(a, 0).findViewById(R.id.cancel).performClick();
        waitLoaded();
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(9, rows(a, 0));
        assertNotEquals("订单编号：" + newest, texts(row(a, 0)).get(0));
        // the rows drawn again keep their own products' pictures
        assertEquals(2, ((AdapterView<?>) row(a, 0).findViewById(R.id.imgs)).getAdapter().getCount());
        tab(a, 2);
        // Tab 2 shows the orders the server lists as done, which now include the cancelled one.
        waitUntil(() -> rows(a, 2) == 1);
        List<String> done = texts(row(a, 2));
        assertEquals("订单编号：" + newest, done.get(0));
        assertFalse(done.contains("取消订单") || done.contains("立即支付"));
    }

    @Test
    public void tabPickedByPersonCentreAndPaidOrderRow() throws IOException {
        // water and delivery (4.0) paid by the 5-yuan red packet
        customer();
        order("[{\"id\":\"402\",\"num\":\"1\"}]", "2.0", "2.0", "5");
        PersonCenterAcitvity centre = Robolectric.buildActivity(PersonCenterAcitvity.class).setup().get();
        GridView grid = (GridView) centre.findViewById(R.id.grid);
        // Position 1 of the person centre's grid opens my orders with tab 1 chosen; follow
        // launches it with that intent.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        MyorderAcitvity a = follow(centre);
        // The server lists this order under tab 1, not under the unpaid tab 0.
        waitUntil(() -> rows(a, 1) == 1);
        assertEquals(1, ((TabLayout) a.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        // no cancel; the pay button shows the courier and does nothing
        assertEquals(List.of("￥0.0", "配送人员:王师傅\t\t\t\t13900001111"), texts(row(a, 1)).subList(2, 4));
        row(a, 1).findViewById(R.id.pay).performClick();
        // Nothing was started, so the pay button on this row does nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Sets the default time zone so that it is now hour:minute. */
    static void localTime(int hour, int minute) {
        // Minutes to add to UTC, kept in [-720, 720). Example: UTC now 07:00 (420 minutes into the
        // day), target 15:40 = 940; 940 − 420 + 720 = 1240, floorMod 1440 = 1240, minus 720 gives
        // +520 = UTC+8:40. floorMod keeps a negative difference in range: target 20:45 = 1245 at
        // UTC 23:00 = 1380 gives −135 + 720 = 585, then −135.
        long offset = Math.floorMod(hour * 60 + minute - System.currentTimeMillis() / 60000 + 720, 1440) - 720;
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "test"));
    }

    /** The local date days from today. */
    static String inDays(int days) {
        // Calendar and SimpleDateFormat use the default zone at call time, so after localTime this
        // is the date in the shifted zone.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The first delivery date a re-order screen from the detail offers. */
    static String firstDate(OrderDetailAcitvity detail) {
        // Each call opens a new re-order screen from the same detail and reads its time field as
        // soon as it is built.
        detail.findViewById(R.id.pay_now).performClick();
        return ((TextView) follow(detail).findViewById(R.id.time)).getText().toString();
    }

    @Test
    public void payAgainFromRowAndFromDetail() throws IOException {
        customer();
        // Two units with a stand id; 16.0 price plus 2.0 delivery and no money off gives the ￥18.0
        // checked below.
        order("[{\"id\":\"103\",\"standid\":\"1031\",\"num\":\"2\"}]", "16.0", "2.0", "0");
        MyorderAcitvity a = Robolectric.buildActivity(MyorderAcitvity.class).setup().get();
        waitUntil(() -> rows(a, 0) == 1);
        row(a, 0).findViewById(R.id.pay).performClick();
        assertEquals(List.of("选择支付方式", "爆米花", "好丽友", "￥18.0"), shown(follow(a)).subList(0, 4));
        row(a, 0).findViewById(R.id.item).performClick();
        OrderDetailAcitvity detail = follow(a);
        waitLoaded();
        assertTrue(shown(detail).containsAll(List.of("爆米花", "*2", "￥16.0", "￥2.0", "需付￥18.0",
                "2025-01-01\t\t6:00 到 6:30", "张三\t13800000001\n梅园新村1号")));
        // the detail's pay button orders the same goods again, which then go to the pay screen
        detail.findViewById(R.id.pay_now).performClick();
        OrderComitNotherAcitivity again = follow(detail);
        waitLoaded();
        assertTrue(shown(again).containsAll(List.of("张三", "爆米花", "实付：", "￥18.0")));
        // Submitting the re-order places a second order, so the server then lists two unpaid
        // (STATE 0) orders.
        again.findViewById(R.id.commit).performClick();
        waitLoaded();
        assertEquals(List.of("选择支付方式", "爆米花", "好丽友", "￥18.0"), shown(follow(again)).subList(0, 4));
        assertEquals(2, post("orderlist", "USER_ID", user, "STATE", "0").getAsJsonArray("dataList").size());
        // delivery starts tomorrow, and the day after once it is past 20:30
        TimeZone zone = TimeZone.getDefault();
        try {
            localTime(15, 40);
            assertEquals(inDays(1), firstDate(detail));
            localTime(20, 45);
            assertEquals(inDays(2), firstDate(detail));
        } finally {
            TimeZone.setDefault(zone);
        }
        // a refused pre-order shows no red packet; a failed one leaves none to tick
        ShopServer.reset();
        detail.findViewById(R.id.pay_now).performClick();
        OrderComitNotherAcitivity refused = follow(detail);
        waitLoaded();
        // The packet field keeps its prompt text and shows no amount.
        assertEquals("是否使用您的红包", ((TextView) refused.findViewById(R.id.red_packge)).getText().toString());
        ShopServer.down(true);
        detail.findViewById(R.id.pay_now).performClick();
        // The checkbox is found before the reply fails; with the server down, ticking it leaves it
        // unchecked.
        CheckBox packet = follow(detail).findViewById(R.id.red_packge);
        waitLoaded();
        packet.performClick();
        assertFalse(packet.isChecked());
    }

    @Test
    public void redPacketAndTermsPages() throws IOException {
        customer();
        PersonCenterAcitvity centre = Robolectric.buildActivity(PersonCenterAcitvity.class).setup().get();
        centre.findViewById(R.id.my_redpackage).performClick();
        MyRedPackageAcitvity red = follow(centre);
        // The page fills its WebView after a reply, so the wait is on the shadow recording
        // loadDataWithBaseURL.
        waitUntil(() -> shadowOf((WebView) red.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
        // ￥5.0 is the red packet that signing up gave the customer.
        assertEquals(List.of("红包说明", "红包金额 ￥5.0"), shown(red));
        assertTrue(shadowOf((WebView) red.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("5元红包"));
        // the terms page has no money line
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.server_item).performClick();
        // The terms page is the same activity class, opened from settings; it shows only its title
        // and loads other HTML.
        MyRedPackageAcitvity terms = follow(setting);
        WebView web = (WebView) terms.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(List.of("服务条款"), shown(terms));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>服务条款</h3>"));
    }
}
