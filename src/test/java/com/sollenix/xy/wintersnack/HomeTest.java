/*
 * Covers the home screen and what feeds it: picking an area through the province, city, county and
 * community screens, switching categories by tapping the menu or dragging the goods list, the back
 * key, and HttpClient handing replies to a Handler. The area screens are driven by picking up each
 * started screen with follow, tapping list rows and passing results back up with giveResult.
 * pickArea therefore runs its steps in the order the screens open. Lists are read through their
 * adapters rather than their drawn children, so rows off screen still count.
 */
package com.sollenix.xy.wintersnack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.xy.wintersnack.activity.AreaSelectorActivity;
import com.sollenix.xy.wintersnack.activity.MainAcitvity;
import com.sollenix.xy.wintersnack.activity.SelectorCitySecondAcitviy;
import com.sollenix.xy.wintersnack.activity.TestAcitvity;
import com.sollenix.xy.wintersnack.bean.MainData;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

public class HomeTest extends ShopTest {

    private static final List<String> CATEGORIES = Arrays.asList("膨化零食", "饼干糕点", "坚果炒货", "饮料");

    @Test
    public void startSendsUserToAreaSelectionAndHomeShowsChosenCounty() {
        // No county has been chosen in this test, so the home opens the area screen first.
        MainAcitvity main = Robolectric.buildActivity(MainAcitvity.class).setup().get();
        AreaSelectorActivity area = follow(main);
        pickArea(main, area, "南京市", "玄武区", "兰园小区");
        assertTrue(area.isFinishing());
        // The province button shows the whole chosen path joined by double tabs, not only the
        // province.
        assertEquals("江苏省\t\t南京市\t\t玄武区", ((Button) area.findViewById(R.id.province)).getText().toString());
        assertTrue(texts(main.findViewById(R.id.title)).contains("兰园小区"));
        assertEquals(CATEGORIES, names(menu(main)));
        assertEquals(Arrays.asList("原味薯片", "鲜虾条", "爆米花"), names(goods(main)));
        assertEquals(COUNTY, SharedPrefs.getCountyInfo(main).get("COUNTY_ID"));
    }

    @Test
    public void areaSelectorGoesBackOneLevel() {
        SelectorCitySecondAcitviy city = Robolectric.buildActivity(SelectorCitySecondAcitviy.class).setup().get();
        waitLoaded();
        tap(list(city), "江苏省");
        tap(list(city), "南京市");
        assertEquals(Arrays.asList("玄武区", "鼓楼区"), names(list(city)));
        // Back steps up from counties to cities instead of closing the screen, the title's first
        // child then steps up to provinces, and the screen stays open throughout.
        city.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("南京市", "苏州市"), names(list(city)));
        ((ViewGroup) city.findViewById(R.id.title)).getChildAt(0).performClick();
        assertEquals(Arrays.asList("江苏省", "浙江省"), names(list(city)));
        assertFalse(city.isFinishing());
        tap(list(city), "浙江省");
        tap(list(city), "杭州市");
        tap(list(city), "西湖区");
        // Choosing a county ends the screen with result code 1, the county code and the joined
        // path.
        assertEquals(1, shadowOf(city).getResultCode());
        assertEquals("330106", shadowOf(city).getResultIntent().getStringExtra("COUNTY_ID"));
        assertEquals("浙江省\t\t杭州市\t\t西湖区", shadowOf(city).getResultIntent().getStringExtra("city"));
    }

    /**
     * A fixed 360×640 dp screen gives the goods list a size, which pull uses for its touch points.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void homeSwitchesCategoryByTapAndPull() {
        chooseCounty();
        MainAcitvity main = Robolectric.buildActivity(MainAcitvity.class).setup().get();
        waitLoaded();
        assertEquals(CATEGORIES, names(menu(main)));
        assertEquals(Arrays.asList("原味薯片", "鲜虾条", "爆米花"), names(goods(main)));
        assertEquals("膨化零食", checked(main));

        tap(menu(main), "坚果炒货");
        assertEquals(Arrays.asList("每日坚果", "开心果", "焦糖瓜子"), names(goods(main)));
        assertEquals("坚果炒货", checked(main));
        assertTrue(texts(main.getWindow().getDecorView()).contains("坚果炒货"));

        // A pull up moves to the next category, here from 坚果炒货 to 饮料. Another pull up on the last
        // category stays there, and the two pulls down step back through 坚果炒货 to 饼干糕点.
        pull(main, -600);
        assertEquals(Arrays.asList("可乐", "矿泉水", "酸奶"), names(goods(main)));
        assertEquals("饮料", checked(main));
        pull(main, -600);
        assertEquals("饮料", checked(main));
        pull(main, 600);
        pull(main, 600);
        assertEquals(Arrays.asList("苏打饼干", "夹心饼干", "蛋黄派"), names(goods(main)));
        assertEquals("饼干糕点", checked(main));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void areaWithoutProductsOrCommunityKeepsHomeAndReloadStartsOnFirstCategory() {
        chooseCounty();
        MainAcitvity main = Robolectric.buildActivity(MainAcitvity.class).setup().get();
        waitLoaded();
        // 饮料 is checked first, so the next steps can show whether switching area keeps the checked
        // category.
        tap(menu(main), "饮料");

        // After 鼓楼区 the home keeps the same checked category and goods, and the menu still
        // switches goods.
        chooseArea(main, "南京市", "鼓楼区", "鼓楼小区");
        assertTrue(texts(main.findViewById(R.id.title)).contains("鼓楼小区"));
        assertEquals("饮料", checked(main));
        assertEquals(Arrays.asList("可乐", "矿泉水", "酸奶"), names(goods(main)));
        tap(menu(main), "坚果炒货");
        assertEquals(Arrays.asList("每日坚果", "开心果", "焦糖瓜子"), names(goods(main)));

        // A null community makes pickArea press back on the community screen, so no community
        // comes back; the home toasts and keeps its category.
        chooseArea(main, "苏州市", "姑苏区", null);
        assertEquals("暂无您选择的小区,系统定位在上次设置的区域...", ShadowToast.getTextOfLatestToast());
        assertEquals("坚果炒货", checked(main));

        // This county reloads the home from its first category, and one pull up reaches the
        // second.
        chooseArea(main, "南京市", "玄武区", "梅园新村");
        assertEquals(Arrays.asList("原味薯片", "鲜虾条", "爆米花"), names(goods(main)));
        assertEquals("膨化零食", checked(main));
        pull(main, -600);
        assertEquals("饼干糕点", checked(main));
    }

    @Test
    public void backTwiceExits() {
        MainAcitvity main = Robolectric.buildActivity(MainAcitvity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed and only toasts; the second one finishes the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void testScreenOpens() {
        Activity test = Robolectric.buildActivity(TestAcitvity.class).setup().get();
        assertEquals(Arrays.asList("测试"), texts(test.getWindow().getDecorView()));
    }

    @Test
    public void httpClientHandsParsedBeanOrFailureToHandler() {
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles a message once handleMessage returns, so a copy is stored
                // instead.
                got.add(Message.obtain(msg));
            }
        };
        HttpClient http = new HttpClient.Builder(RuntimeEnvironment.getApplication()).build();
        // Four cases in turn: a known endpoint, an unknown path, an unknown host, and an image
        // host whose reply is not JSON.
        String[] urls = {"http://admin.shop.example/mobile/productList", "http://admin.shop.example/mobile/nosuch",
                "http://nohost.shop.example/mobile/productList", "http://img.shop.example/mobile/productList"};
        for (String url : urls) {
            FormBody body = new FormBody.Builder().add("COUNTY_ID", COUNTY).build();
            http.dispatch(new Request.Builder().url(url).post(body).build(), 3, new HandlerCallback(handler, MainData.class));
            // Waiting for one more message before the next dispatch keeps got in the order of
            // urls.
            int n = got.size();
            waitUntil(() -> got.size() > n);
        }
        // what 1 carries the parsed bean. The unknown path still yields a bean, with status "404",
        // while the unknown host gives what 2.
        assertEquals(1, got.get(0).what);
        assertEquals(CATEGORIES.get(0), ((MainData) got.get(0).obj).getDataList().get(0).getName());
        assertEquals(1, got.get(1).what);
        assertEquals("404", ((MainData) got.get(1).obj).getStatus());
        assertEquals(2, got.get(2).what);
        // a reply that is no JSON (here a picture) is a failure too
        assertEquals(2, got.get(3).what);
    }

    // helpers

    private static ListView list(Activity a) {
        // Both area screens, cities and communities, keep their rows under R.id.list.
        return (ListView) a.findViewById(R.id.list);
    }

    private static ListView menu(Activity main) {
        // The inner ListView of the pull-to-refresh wrapper, whose adapter also counts header and
        // footer rows.
        return ((PullToRefreshListView) main.findViewById(R.id.menu_list)).getRefreshableView();
    }

    private static ListView goods(Activity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.good_list)).getRefreshableView();
    }

    /** The first text of each data row (header rows skipped). */
    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        // getView(i, null, lv) builds a fresh row for each position, so rows not on screen are
        // read too; a row with no text would make get(0) throw.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(texts(lv.getAdapter().getView(i, null, lv)).get(0));
        }
        return out;
    }

    /** From the home's location title through the area screens. */
    private static void chooseArea(MainAcitvity main, String city, String county, String community) {
        ((ViewGroup) main.findViewById(R.id.title)).getChildAt(1).performClick();
        // The title's second child starts the area screen, which follow then picks up.
        pickArea(main, follow(main), city, county, community);
    }

    /** Picks 江苏省, city, county and community (null: goes back) on the area screens; the result goes home. */
    private static void pickArea(MainAcitvity main, Activity area, String city, String county, String community) {
        area.findViewById(R.id.province).performClick();
        Activity cities = follow(area);
        waitLoaded();
        for (String name : new String[]{"江苏省", city, county}) {
            tap(list(cities), name);
        }
        // The cities result goes back to the area screen before the area button is pressed, so the
        // next step starts from the county just picked.
        giveResult(area, cities);
        area.findViewById(R.id.area).performClick();
        Activity communities = follow(area);
        waitLoaded();
        // With null, the back key ends the community screen without picking a row.
        if (community == null) {
            communities.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            tap(list(communities), community);
        }
        giveResult(area, communities);
        // Results flow upward, communities to area and then area to home, and the home then loads
        // for the new place.
        giveResult(main, area);
        waitLoaded();
    }

    /** The name of the checked menu row. */
    private static String checked(MainAcitvity main) {
        ListView lv = menu(main);
        String out = null;
        // Uses the same header and footer bounds as names. The assertNull fails the test if a
        // second row is checked, and null is returned when none is.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            CheckBox box = lv.getAdapter().getView(i, null, lv).findViewById(R.id.ck_content);
            if (box.isChecked()) {
                assertNull("one checked row", out);
                out = box.getText().toString();
            }
        }
        return out;
    }

    /** A finger drag on the goods list: dy above 0 pulls down, below 0 pulls up. */
    private static void pull(MainAcitvity main, float dy) {
        View v = main.findViewById(R.id.good_list);
        // Idling first lets the list be laid out, so its width and height are not zero.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy / 10 each, 10 ms apart: for dy -600 the finger goes from the middle to
        // 600 px higher, then lifts at 120 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        // One second of main looper time lets the release animation and the category load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Taps the row showing text and waits for what it loads. */
    private static void tap(ListView lv, String text) {
        // indexOf gives -1 for a missing text, which lands one below the header count and fails
        // the assertion with that text as its message.
        int pos = names(lv).indexOf(text) + lv.getHeaderViewsCount();
        assertTrue(text, pos >= lv.getHeaderViewsCount());
        // Clicks a freshly built row view at its adapter position, with the headers counted.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
        waitLoaded();
    }
}
