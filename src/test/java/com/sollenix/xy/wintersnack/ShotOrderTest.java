package com.sollenix.xy.wintersnack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;

import com.sollenix.xy.wintersnack.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotOrderTest extends ShopTest {
    static void shot(Activity front, String name) throws Exception {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        waitUntil(() -> true);
        View decor = front.getWindow().getDecorView();
        int bar = front.getResources().getDimensionPixelSize(
                front.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, bar, 0, 0)).build());
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/shot12-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SHOT " + name + " " + decor.getWidth() + "x" + decor.getHeight() + " " + texts(decor));
    }

    @Test
    public void shots() throws Exception {
        String user = OrderTest.customer();
        OrderTest.order(user, "[{\"id\":\"402\",\"num\":\"1\"}]", "2.0", "2.0", "5");
        OrderTest.order(user, "[{\"id\":\"103\",\"standid\":\"1031\",\"num\":\"2\"},{\"id\":\"101\",\"num\":\"1\"},{\"id\":\"302\",\"num\":\"1\"}]", "47.5", "2.0", "0");
        OrderTest.order(user, OrderTest.CHIPS, "6.5", "2.0", "0");
        MyorderAcitvity a = Robolectric.buildActivity(MyorderAcitvity.class).setup().get();
        waitUntil(() -> OrderTest.rows(a, 0) == 2);
        shot(a, "orders0");
        OrderTest.tab(a, 1);
        waitUntil(() -> OrderTest.rows(a, 1) == 1);
        shot(a, "orders1");
        OrderTest.tab(a, 0);
        waitUntil(() -> OrderTest.rows(a, 0) == 2);
        long end = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > end);
        shot(a, "orders0b");
        OrderTest.tab(a, 2);
        OrderTest.tab(a, 0);
        waitUntil(() -> OrderTest.rows(a, 0) == 2);
        shot(a, "orders0c");
        OrderTest.row(a, 0).findViewById(R.id.pay).performClick();
        shot(follow(a), "pay");
        OrderTest.row(a, 0).findViewById(R.id.item).performClick();
        OrderDetailAcitvity d = follow(a);
        waitLoaded();
        shot(d, "detail");
        d.findViewById(R.id.pay_now).performClick();
        Activity again = follow(d);
        waitLoaded();
        shot(again, "again");
        PersonCenterAcitvity c = Robolectric.buildActivity(PersonCenterAcitvity.class).setup().get();
        c.findViewById(R.id.my_redpackage).performClick();
        MyRedPackageAcitvity r = follow(c);
        waitUntil(() -> shadowOf((WebView) r.findViewById(R.id.webview)).getLastLoadData() != null);
        shot(r, "red");
    }
}
