package com.sollenix.xy.wintersnack;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import com.sollenix.xy.wintersnack.activity.MainAcitvity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user meets it (README: the start command). The shop server stand-in runs,
 * Robolectric is the host: MainAcitvity opens as from the launcher, each screen it opens in front is
 * launched in turn, and the screen in front is printed and drawn to target/screens/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends ShopTest {

    @Test
    public void start() throws Exception {
        Activity front = Robolectric.buildActivity(MainAcitvity.class).setup().get();
        waitLoaded();
        while (shadowOf(front).peekNextStartedActivity() != null) {
            front = follow(front);
            waitLoaded();
        }
        View decor = front.getWindow().getDecorView();
        // The host's status bar: the screens draw under it (translucent status) and fit below it.
        int bar = front.getResources().getDimensionPixelSize(
                front.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, bar, 0, 0)).build());
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        System.out.println("Screen in front: " + front.getClass().getSimpleName());
        for (String text : texts(decor)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("shop.screens", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to " + png);
    }
}
