package com.sollenix.xy.wintersnack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.xy.wintersnack.activity.MainAcitvity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartShots extends ShopTest {

    static void shot(View v, String name) throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        View price = v.findViewById(R.id.price);
        if (price != null) System.out.println("PRICE w=" + price.getWidth() + " req=" + price.isLayoutRequested() + " decorReq=" + v.isLayoutRequested());
        if (v.getWidth() == 320) {
            int bar = v.getResources().getDimensionPixelSize(v.getResources().getIdentifier("status_bar_height", "dimen", "android"));
            v.dispatchApplyWindowInsets(new android.view.WindowInsets.Builder()
                .setInsets(android.view.WindowInsets.Type.statusBars(), android.graphics.Insets.of(0, bar, 0, 0)).build());
            v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
            v.layout(0, 0, v.getWidth(), v.getHeight());
        }
        v.jumpDrawablesToCurrentState();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/cartshots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SHOT " + name + " " + v.getWidth() + "x" + v.getHeight() + " " + texts(v));
    }

    static View row(MainAcitvity main, String name) {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.good_list)).getRefreshableView();
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i);
                TextView n = (TextView) r.findViewById(R.id.good_name);
                if (n != null && name.equals(n.getText().toString())) {
                    return r;
                }
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void shots() throws Exception {
        new java.io.File("/tmp/cartshots").mkdirs();
        chooseCounty();
        MainAcitvity main = Robolectric.buildActivity(MainAcitvity.class).setup().get();
        waitLoaded();
        row(main, "原味薯片").findViewById(R.id.add).performClick();
        row(main, "原味薯片").findViewById(R.id.add).performClick();
        row(main, "鲜虾条").findViewById(R.id.add).performClick();
        row(main, "爆米花").findViewById(R.id.add).performClick();
        Dialog spec = ShadowDialog.getLatestDialog();
        AbsListView grid = (AbsListView) spec.findViewById(R.id.content);
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        shot(spec.getWindow().getDecorView(), "spec");
        spec.findViewById(R.id.add).performClick();
        ((ListView) ((PullToRefreshListView) main.findViewById(R.id.good_list)).getRefreshableView()).setSelection(0);
        shot(main.getWindow().getDecorView(), "home");
        main.findViewById(R.id.go_shopcard).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        shot(sheet.getWindow().getDecorView(), "sheet");
        for (int i = 0; i < 7; i++) {
            ((ListView) sheet.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.add).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shot(sheet.getWindow().getDecorView(), "sheet2");
        sheet.findViewById(R.id.go_shopcard).performClick();
        shot(main.getWindow().getDecorView(), "home2");
        sheet.dismiss();
        row(main, "原味薯片").findViewById(R.id.img).performClick();
        Dialog img = ShadowDialog.getLatestDialog();
        shot(img.getWindow().getDecorView(), "img");
        img.dismiss();
        main.findViewById(R.id.morinfor).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        shot(info.getWindow().getDecorView(), "info");
        info.dismiss();
        main.findViewById(R.id.shop_show).performClick();
        Activity shops = follow(main);
        waitLoaded();
        shot(shops.getWindow().getDecorView(), "shops");
    }
}
