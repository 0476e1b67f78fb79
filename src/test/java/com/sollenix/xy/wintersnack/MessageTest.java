/*
 * Checks the notice center and its edit screen against the server. Pages of ten notices load as
 * the list is dragged up, and rows are picked or all selected and then deleted. The edit screen's
 * result makes the center reload. The helpers read counts from the list adapter, find views by
 * their text and drive drags with raw touch events. The tests poll with waitUntil because replies
 * arrive asynchronously, and the second test turns ShopServer.down on to see the screens after
 * failed requests.
 */
package com.sollenix.xy.wintersnack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.xy.wintersnack.activity.MessageCenterAcvity;
import com.sollenix.xy.wintersnack.activity.LoginAcivity;
import com.sollenix.xy.wintersnack.activity.MessageEditAcvity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import shopserver.ShopServer;

/** The paged notice list and its edit screen (select, select all, delete). */
public class MessageTest extends ShopTest {

    private static PullToRefreshListView ptr(Activity a) {
        return (PullToRefreshListView) a.findViewById(R.id.list);
    }

    /** Notices the list holds (its header and footer rows left out). */
    private static int rows(Activity a) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) ptr(a).getRefreshableView().getAdapter();
        // Returns -1 while no adapter is set, so polling for a count cannot match before the first
        // load.
        return adapter == null ? -1 : adapter.getWrappedAdapter().getCount();
    }

    private static View byText(View root, String text) {
        // Walks the view tree depth first and returns the first view, in child order, whose text
        // equals text exactly, or null if there is none.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = byText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Scrolls to the end and drags the list up, as a finger would. */
    private static void pullUp(Activity a) {
        PullToRefreshListView ptr = ptr(a);
        ListView list = ptr.getRefreshableView();
        // Scrolls to near the end of the list so the drag starts at the bottom, where a pull up
        // asks for more.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        float y = ptr.getHeight() - 10;
        // The finger goes down 10 px above the bottom and rises 15 px on each of 20 moves, 300 px
        // in all, then lifts at 300 ms; nothing is awaited here, so callers wait themselves.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 15, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    /** Rows drawn with their box checked. */
    private static int checked(ListView list) {
        int n = 0;
        // Only drawn children are counted, so checked rows scrolled out of view are missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.ck_box);
            n += box != null && ((CheckBox) box).isChecked() ? 1 : 0;
        }
        return n;
    }

    private static void delete(Activity edit, String toast) {
        // Clearing the toasts first stops an older, equal toast from ending the wait at once.
        ShadowToast.reset();
        edit.findViewById(R.id.del).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        waitLoaded();
    }

    @Test
    public void pagedListAndEditDeletes() throws Exception {
        String user = signUp("13800000001").getUser().getUsersId();
        // a 13th notice, so page 2 is not full
        new OkHttpClient().newCall(new Request.Builder().url("http://admin.shop.example/mobile/userUpdPwd")
                .post(new FormBody.Builder().add("USER_ID", user).add("PASSWORD", "secret2").add("STATE", "1")
                        .build()).build()).execute().close();
        MessageCenterAcvity center = Robolectric.buildActivity(MessageCenterAcvity.class).setup().get();
        // The first page holds ten of the 13 notices, and the drag up loads the other three.
        waitUntil(() -> rows(center) == 10);
        assertTrue(texts(ptr(center)).contains("欢迎注册小棉袄，送您5元红包"));
        pullUp(center);
        waitUntil(() -> rows(center) == 13);

        byText(center.getWindow().getDecorView(), "编辑").performClick();
        MessageEditAcvity edit = follow(center);
        waitUntil(() -> rows(edit) == 10);
        ListView list = ptr(edit).getRefreshableView();
        list.performItemClick(list.getChildAt(1), 1, 0);
        list.performItemClick(list.getChildAt(2), 2, 0);
        waitUntil(() -> checked(list) == 2);
        pullUp(edit);
        waitUntil(() -> rows(edit) == 13);
        // the two newest go; the list reloads from page 1
        delete(edit, "已删除2条通知");
        // 13 - 2 leaves 11, and the reload from page 1 shows the first ten.
        waitUntil(() -> rows(edit) == 10);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(texts(list).contains("欢迎注册小棉袄，送您5元红包"));
        assertTrue(texts(list).contains("关注我们获得更多优惠"));
        // nothing selected now: no request
        delete(edit, "选择删除的通知...");
        // select all takes the rows not drawn yet too; the one left comes back unchecked
        byText(edit.getWindow().getDecorView(), "全选").performClick();
        // Select all deletes the ten loaded rows out of the 11, leaving one.
        delete(edit, "已删除10条通知");
        waitUntil(() -> rows(edit) == 1);
        assertEquals(0, checked(list));

        byText(edit.getWindow().getDecorView(), "取消").performClick();
        // Cancel ends the edit screen with result code 1, and the center reloads once that result
        // is passed back.
        assertEquals(1, shadowOf(edit).getResultCode());
        giveResult(center, edit);
        waitUntil(() -> rows(center) == 1);
    }

    @Test
    public void withoutLoginOrNetworkTheListLetsGo() throws Exception {
        MessageCenterAcvity center = Robolectric.buildActivity(MessageCenterAcvity.class).setup().get();
        // Logged out, the center starts the login screen at once, and nothing is loading
        // meanwhile.
        Intent login = shadowOf(center).getNextStartedActivity();
        assertEquals(LoginAcivity.class.getName(), login.getComponent().getClassName());
        assertFalse(loading());
        signUp("13800000002");
        // Result code 1 from login makes the center load its first page.
        shadowOf(center).receiveResult(login, 1, null);
        waitUntil(() -> rows(center) == 10);
        // page 2 fails: the pull lets go, and the next pull asks for page 2 again
        ShopServer.down(true);
        pullUp(center);
        waitUntil(() -> !ptr(center).isRefreshing());
        ShopServer.down(false);
        pullUp(center);
        // The 12 rows are the ten from page 1 plus two from page 2.
        waitUntil(() -> rows(center) == 12);

        ShopServer.down(true);
        // With the server still down, the edit screen's load fails, and cancel still ends the
        // screen.
        MessageEditAcvity edit = Robolectric.buildActivity(MessageEditAcvity.class).setup().get();
        waitLoaded();
        byText(edit.getWindow().getDecorView(), "取消").performClick();
        assertTrue(edit.isFinishing());
    }
}
