/*
 * Checks paying for an order and what follows. The cart helper reads and fills the cart before and
 * after each screen acts. The first test goes from checkout to the pay screen, tries WeChat, then
 * Alipay through PayTask, which answers cancelled unless setNextResult sets one answer for the
 * next call. The second feeds WeChat result codes straight to WXPayEntryActivity and checks the
 * refresh broadcast has a receiver. customer() and shown() come from OrderTest.
 */
package com.sollenix.xy.wintersnack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.sollenix.xy.wintersnack.activity.MyorderAcitvity;
import com.sollenix.xy.wintersnack.activity.OrderComitAcitivity;
import com.sollenix.xy.wintersnack.activity.SelectPayAcitivity;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;
import com.sollenix.xy.wintersnack.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

public class PayTest extends ShopTest {

    /**
     * A field, so each test instance gets its own helper over the Robolectric application.
     */
    final CartDatabaseHelper cart = new CartDatabaseHelper(RuntimeEnvironment.getApplication());

    /** Two bags of 原味薯片 in the cart: 13.0 and 2.0 delivery. */
    void fillCart() {
        // Two units at 6.5 make 13.0; with 2.0 delivery the checkout total is ￥15.0.
        cart.insertCartItem("101", "0", COUNTY, "原味薯片", "乐事", "product/101.png", 6.5f, 2);
    }

    /**
     * row is a child index, so it only reaches rows that are on screen.
     */
    static boolean checked(ListView list, int row) {
        return ((CheckBox) list.getChildAt(row).findViewById(R.id.ck)).isChecked();
    }

    @Test
    public void checkoutPaysByWechatOrAlipay() throws IOException {
        // Checkout needs a logged-in user with an address in COUNTY, which customer() provides.
        String user = OrderTest.customer();
        fillCart();
        OrderComitAcitivity checkout = Robolectric.buildActivity(OrderComitAcitivity.class).setup().get();
        waitLoaded();
        checkout.findViewById(R.id.commit).performClick();
        waitLoaded();
        SelectPayAcitivity pay = follow(checkout);
        assertEquals(List.of("选择支付方式", "原味薯片", "乐事", "￥15.0"), OrderTest.shown(pay).subList(0, 4));
        ListView methods = (ListView) pay.findViewById(R.id.list);
        assertTrue(checked(methods, 0));
        // WeChat is not installed here
        pay.findViewById(R.id.pay).performClick();
        assertEquals("您还没有安装微信,请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        // Alipay's answer: the user left without paying
        methods.performItemClick(methods.getChildAt(1), 1, 0);
        // A condition that holds at once just runs the main looper one time, letting the click's
        // changes settle.
        waitUntil(() -> true);
        assertTrue(checked(methods, 1));
        assertFalse(checked(methods, 0));
        pay.findViewById(R.id.pay).performClick();
        // With no answer set, PayTask returns the cancelled answer, whose memo ends this toast;
        // the pay screen stays open.
        waitUntil(() -> "支付未完成：用户取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        // The order is still unpaid and the cart still holds its two units.
        assertEquals(1, OrderTest.post("orderlist", "USER_ID", user, "STATE", "0").getAsJsonArray("dataList").size());
        assertEquals(2, (int) cart.getTotalCount(COUNTY));
        // paid: the cart is emptied, the checkout closed and my orders open on 待收货
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        pay.findViewById(R.id.pay).performClick();
        waitUntil(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) cart.getTotalCount(COUNTY));
        assertTrue(checkout.isFinishing());
        MyorderAcitvity orders = follow(pay);
        // My orders opens on page 1, the 待收货 tab.
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void wechatResultScreenAndRegistration() throws IOException {
        chooseCounty();
        // Pairs by index with results: codes 0, −2 and −4 end with result 1, codes −1, −5 and −3
        // with result 0. Only −3 leaves the screen open.
        int[] codes = {0, -2, -4, -1, -5, -3};
        int[] results = {1, 1, 1, 0, 0, 0};
        for (int i = 0; i < codes.length; i++) {
            // Each round refills the cart so that an emptied cart shows that the round's code
            // cleared it.
            fillCart();
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            entry.onResp(resp);
            assertEquals("code " + codes[i], codes[i] != -3, entry.isFinishing());
            assertEquals("code " + codes[i], results[i], shadowOf(entry).getResultCode());
            Intent next = shadowOf(entry).getNextStartedActivity();
            // only a paid order empties the cart and opens my orders on 待收货
            assertEquals(codes[i] == 0 ? 0 : 2, (int) cart.getTotalCount(COUNTY));
            // Only the paid code starts a screen whose extra "a" is "1"; for the others either
            // none starts or it has no such extra.
            assertEquals(codes[i] == 0 ? "1" : null, next == null ? null : next.getStringExtra("a"));
            // Clears this round's items so the next fillCart starts from an empty cart.
            cart.deleteCartItems(null, COUNTY);
        }
        // WeChat's refresh broadcast reaches AppRegister, which registers the app
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(refresh));
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        // Running the looper delivers the broadcast, so a receiver that throws fails the test
        // here.
        waitUntil(() -> true);
    }
}
