package com.sollenix.xy.wintersnack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenix.xy.wintersnack.bean.LoginData;
import com.sollenix.xy.wintersnack.util.AppContext;
import com.sollenix.xy.wintersnack.util.SharedPrefs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import shopserver.ShopServer;

/**
 * Runs the app under Robolectric against the shop server stand-in, doing the host's part: it
 * launches the activities the app starts and hands results back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

    @Before
    public void startShop() {
        ShopServer.start();
        ShopServer.reset();
        AppContext.activityStack.clear();
    }

    /** The seeded county that has a catalogue. */
    public static final String COUNTY = "320102";

    /** Stores the seeded county as the area selection would. */
    public static void chooseCounty() {
        SharedPrefs.saveCountyInfo(RuntimeEnvironment.getApplication(),
                new String[]{COUNTY, "江苏省\t\t南京市\t\t玄武区"});
    }

    /** Registers a user on the server (password "secret1") and stores the login as the app does. */
    public static LoginData signUp(String mobile) throws IOException {
        FormBody body = new FormBody.Builder().add("MOBILE", mobile).add("PASSWORD", "secret1")
                .add("COMMUNITY_ID", "1001").add("COUNTY_ID", COUNTY).build();
        String json = new OkHttpClient().newCall(new Request.Builder()
                .url("http://admin.shop.example/mobile/regist").post(body).build()).execute().body().string();
        LoginData data = new Gson().fromJson(json, LoginData.class);
        SharedPrefs.saveLoginData(RuntimeEnvironment.getApplication(), data);
        return data;
    }

    /** Runs the main looper until done holds; requests answer on OkHttp's threads. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the loading dialog shows. */
    public static boolean loading() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d instanceof com.sollenix.xy.wintersnack.dialog.LoadingDialog;
    }

    /** Waits until the loading dialog is gone. */
    public static void waitLoaded() {
        waitUntil(() -> !loading());
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks, waits for the reply and returns the latest toast. */
    public static String tap(Activity a, int id) {
        a.findViewById(id).performClick();
        waitLoaded();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Launches the activity that from started last, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result that child finished with back to parent, as the host would. */
    public static void giveResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** The texts of the visible text views under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
