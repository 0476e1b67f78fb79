/*
 * Exercises the address screens under Robolectric, while seeding and checking addresses on the
 * shop server through its form endpoints. signUpWith creates the user, chooses the county and
 * posts one address per name, so each test starts with known rows. openList shows them, rows reads
 * what the list displays, and pick taps a row by its text. Results flow back from pickers and
 * forms with giveResult, after which the list or order screen is compared with the server's
 * userAddList reply. userId is only set once signUpWith has run.
 */
package com.sollenix.xy.wintersnack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.activity.*;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The address list, adding and editing an address, deleting by the swipe menu, picking one for an order. */
public class AddressTest extends ShopTest {

    /**
     * This is the area part of every address: province, city and district, each pair separated by
     * two tabs. A full address adds community and detail with the same separator.
     */
    private static final String PLACE = "江苏省\t\t南京市\t\t玄武区";
    private String userId;

    /**
     * Posts kv as alternating names and values to the server's mobile endpoint and returns the
     * reply text. kv must have an even length, or kv[i + 1] throws ArrayIndexOutOfBoundsException.
     */
    private static String post(String endpoint, String... kv) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            body.add(kv[i], kv[i + 1]);
        }
        return new OkHttpClient().newCall(new Request.Builder().url("http://admin.shop.example/mobile/" + endpoint)
                .post(body.build()).build()).execute().body().string();
    }

    /** Signs up and stores an address for each name, as the address screen would. */
    private void signUpWith(String county, String... names) throws IOException {
        userId = signUp("13800000001").getUser().getUsersId();
        chooseCounty();
        for (String name : names) {
            // Each seeded address takes the given county, community 1001, and a detail made of the
            // name plus 家, so 张三 gives 张三家.
            post("addUserAddress", "USER_ID", userId, "NAME", name, "MOBILE", "13800000001", "SEX", "先生",
                    "ADDRESS", PLACE + "\t\t梅园新村\t\t" + name + "家", "COUNTY_ID", county, "COMMUNITY_ID", "1001");
        }
    }

    /**
     * Opens the list with the extra a set to from; the tests pass 1, as the person centre does.
     */
    private static AddressManagerActivity openList(String from) {
        AddressManagerActivity list = Robolectric.buildActivity(AddressManagerActivity.class,
                new Intent().putExtra("a", from)).setup().get();
        waitLoaded();
        return list;
    }

    /** The texts of the list's rows (without their swipe menus), laid out as shown. */
    private static List<List<String>> rows(AddressManagerActivity a) {
        // Runs pending and delayed UI work first so the adapter's rows are laid out; only rows on
        // screen are counted.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        ListView list = a.findViewById(R.id.listView);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(texts(((ViewGroup) list.getChildAt(i)).getChildAt(0)));
        }
        return out;
    }

    /** Taps the row showing name in the screen's list. */
    private static void pick(Activity a, int listId, String name) {
        // Matches on the joined texts of each visible row and passes the child index as the
        // position. That index matches the position only while the list shows its first row at the
        // top.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        ListView list = a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).toString().contains(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
                // The wait is needed because picking an area loads the next level into the same
                // list.
                waitLoaded();
                return;
            }
        }
        fail(name + " not in " + texts(list));
    }

    private static void touch(View v, int action, float x, float y) {
        // Builds a one-pointer event with equal down and event times, and recycles it once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void addAnAddressWithTheAreaAndCommunityPickers() throws IOException {
        signUpWith(COUNTY);
        AddressManagerActivity list = openList("1");
        // A user with no addresses sees an empty list; the title bar's fourth child opens the add
        // form.
        assertEquals(0, rows(list).size());
        ((ViewGroup) list.findViewById(R.id.title)).getChildAt(3).performClick();
        AddAddressActivity add = follow(list);
        type(add, R.id.name, "张三");
        add.findViewById(R.id.female).performClick();
        type(add, R.id.phone, "13800000005");
        add.findViewById(R.id.address).performClick();
        SelectorCitySecondAcitviy area = follow(add);
        waitLoaded();
        // The area picker steps down one level per pick in the same list: province, then city,
        // then district.
        pick(area, R.id.list, "江苏省");
        pick(area, R.id.list, "南京市");
        pick(area, R.id.list, "玄武区");
        giveResult(add, area);
        assertEquals(PLACE, ((TextView) add.findViewById(R.id.address_value)).getText().toString());
        add.findViewById(R.id.community).performClick();
        SelectorComunityAccitity community = follow(add);
        waitLoaded();
        pick(community, R.id.list, "兰园小区");
        giveResult(add, community);
        type(add, R.id.area, "3号楼101");
        assertEquals("添加成功", tap(add, R.id.save));
        giveResult(list, add);
        waitLoaded();
        assertEquals(Arrays.asList(Arrays.asList("张三", "13800000005", PLACE + "\t\t兰园小区\t\t3号楼101")), rows(list));
        // The server holds the picked community's id, 1002, with the new linkman.
        assertTrue(post("userAddList", "USER_ID", userId).contains("\"communityId\":\"1002\",\"linkman\":\"张三\""));
    }

    @Test
    public void editAnAddressFromTheList() throws IOException {
        signUpWith(COUNTY, "张三");
        AddressManagerActivity list = openList("1");
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AddAddressActivity edit = follow(list);
        // The form is filled from the seeded address: its tab-joined text comes back as area,
        // community and detail, and the seeded SEX checks the male button.
        assertEquals(PLACE, ((TextView) edit.findViewById(R.id.address_value)).getText().toString());
        assertEquals("梅园新村", ((TextView) edit.findViewById(R.id.value_community)).getText().toString());
        assertEquals("张三家", ((TextView) edit.findViewById(R.id.area)).getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.male)).isChecked());
        type(edit, R.id.name, "李四");
        assertEquals("修改成功", tap(edit, R.id.save));
        giveResult(list, edit);
        waitLoaded();
        // Only the name changed; the mobile, area, community and detail keep their seeded values.
        assertEquals(Arrays.asList(Arrays.asList("李四", "13800000001", PLACE + "\t\t梅园新村\t\t张三家")), rows(list));
    }

    @Test
    public void deleteAnAddressByTheSwipeMenu() throws IOException {
        signUpWith(COUNTY, "张三", "李四");
        AddressManagerActivity list = openList("1");
        assertEquals(2, rows(list).size());
        ListView rows = list.findViewById(R.id.listView);
        View first = rows.getChildAt(0);
        // The swipe starts 10 px inside the right edge, at the middle of the first row, and moves
        // left 400 px in two steps.
        float y = first.getTop() + first.getHeight() / 2f, right = rows.getWidth() - 10;
        touch(rows, MotionEvent.ACTION_DOWN, right, y);
        touch(rows, MotionEvent.ACTION_MOVE, right - 100, y);
        touch(rows, MotionEvent.ACTION_MOVE, right - 400, y);
        touch(rows, MotionEvent.ACTION_UP, right - 400, y);
        // A positive scrollX shows the row slid aside to reveal its menu.
        assertTrue(first.getScrollX() > 0);
        // A tap at the start point then lands on the revealed menu, which deletes the row.
        touch(rows, MotionEvent.ACTION_DOWN, right, y);
        touch(rows, MotionEvent.ACTION_UP, right, y);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        // Waits until one row is left, then checks the toast, the remaining name and the server.
        waitUntil(() -> rows(list).size() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("李四", rows(list).get(0).get(0));
        assertFalse(post("userAddList", "USER_ID", userId).contains("张三"));
    }

    @Test
    public void pickAnAddressForTheOrder() throws IOException {
        signUpWith(COUNTY, "张三", "李四");
        // Seeds a third address in county 330106; the list opened from the order shows only the
        // two in COUNTY.
        post("addUserAddress", "USER_ID", userId, "NAME", "王五", "MOBILE", "13800000001", "SEX", "先生",
                "ADDRESS", "浙江省\t\t杭州市\t\t西湖区\t\t小区\t\t1号", "COUNTY_ID", "330106", "COMMUNITY_ID", "1005");
        new CartDatabaseHelper(RuntimeEnvironment.getApplication())
                .insertCartItem("203", "0", COUNTY, "蛋黄派", "", "p.png", 12f, 1);
        OrderComitAcitivity order = Robolectric.buildActivity(OrderComitAcitivity.class).setup().get();
        waitLoaded();
        order.findViewById(R.id.set_address).performClick();
        AddressManagerActivity list = follow(order);
        waitLoaded();
        assertEquals(2, rows(list).size());
        pick(list, R.id.listView, "李四");
        // Picking from the order ends the list with result code 2, and the order screen then shows
        // that address.
        assertEquals(2, shadowOf(list).getResultCode());
        giveResult(order, list);
        assertEquals("李四", ((TextView) order.findViewById(R.id.name)).getText().toString());
        assertEquals(PLACE + "\t\t梅园新村\t\t李四家", ((TextView) order.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void addressFormRefusesMissingFields() throws IOException {
        // Without a logged-in user, save sends the user to login instead of checking the fields.
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        add.findViewById(R.id.save).performClick();
        assertEquals(LoginAcivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        signUpWith(COUNTY, "张三");
        add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        // With a user, the fields are checked in order: sex first, then the area.
        assertEquals("请选择性别", tap(add, R.id.save));
        add.findViewById(R.id.male).performClick();
        assertEquals("请选择地址", tap(add, R.id.save));

        AddressManagerActivity list = openList("1");
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AddAddressActivity edit = follow(list);
        type(edit, R.id.name, "李四");
        edit.findViewById(R.id.community).performClick();
        SelectorComunityAccitity community = follow(edit);
        waitLoaded();
        ((ViewGroup) community.findViewById(R.id.title)).getChildAt(0).performClick();
        giveResult(edit, community);
        assertEquals("请选择小区...", tap(edit, R.id.save));
        assertFalse(edit.isFinishing());
        // The server still holds the old linkman, so no part of the edit was saved.
        assertTrue(post("userAddList", "USER_ID", userId).contains("\"linkman\":\"张三\""));
    }
}
