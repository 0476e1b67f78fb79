/*
 * Drives the account screens under Robolectric against the shop server's HTTP API. Every test
 * first signs up MOBILE through the inherited helpers, then opens a screen, types into its fields
 * and taps its buttons, checking the message each tap returns. Server state is checked apart from
 * the screens by posting to the login endpoint, and local state by reading the login record in
 * SharedPrefs. A screen started by a tap is taken up with follow, and a finished child's result is
 * handed back with giveResult, so the parent's reaction can be asserted. The sign-up leaves the
 * password secret1, as the login test shows.
 */
package com.sollenix.xy.wintersnack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.Gson;
import com.sollenix.xy.wintersnack.activity.*;
import com.sollenix.xy.wintersnack.bean.SelectorComunityData;
import com.sollenix.xy.wintersnack.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.*;

/** Login, register, find and change password, logout; person centre and person info. */
public class AccountTest extends ShopTest {

    /**
     * The number every test signs up with. Registration needs a second, free number, and the
     * refusal case of password finding needs a third, unregistered one.
     */
    private static final String MOBILE = "13800000001";

    /**
     * Asks the server directly whether the pair logs in. It returns true only if the reply text
     * contains a quoted status of 200, so a refusal or any other reply reads as false, and a
     * failed call throws IOException.
     */
    private static boolean canLogin(String mobile, String pass) throws IOException {
        RequestBody body = new FormBody.Builder().add("USERNAME", mobile).add("PASSWORD", pass).build();
        return new OkHttpClient().newCall(new Request.Builder().url("http://admin.shop.example/mobile/login")
                .post(body).build()).execute().body().string().contains("\"status\":\"200\"");
    }

    /**
     * Fetches url with a plain GET and returns the whole body as bytes. It seeds a picture on the
     * device and later reads back the uploaded icon.
     */
    private static byte[] image(String url) throws IOException {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /**
     * Returns the code the screen stored as a tag on its send button, keyed by the button's own
     * id, so no SMS is needed. getTag gives null when nothing is stored under that key.
     */
    private static String sentCode(Activity a) {
        return (String) a.findViewById(R.id.send_verify).getTag(R.id.send_verify);
    }

    /**
     * The tests treat an empty map as nobody logged in, and read UsersId and Icon from it.
     */
    private static Map<String, String> stored() {
        return SharedPrefs.getLoginInfo(RuntimeEnvironment.getApplication());
    }

    /**
     * Drops only the local login, so screens open as if nobody had signed in while the account
     * stays on the server.
     */
    private static void logOut() {
        SharedPrefs.clearLoginData(RuntimeEnvironment.getApplication());
    }

    /**
     * setup takes the activity through create, start and resume, so its views can be tapped at
     * once.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    @Test
    public void loginRefusesAWrongPasswordThenStoresTheUser() throws IOException {
        String id = signUp(MOBILE).getUser().getUsersId();
        logOut();
        LoginAcivity login = open(LoginAcivity.class);
        // Empty fields are refused in turn: first the mobile, then, once it is filled, the
        // password.
        assertEquals("手机号不能为空....", tap(login, R.id.login));
        type(login, R.id.phone, MOBILE);
        assertEquals("密码不能为空....", tap(login, R.id.login));
        type(login, R.id.pass, "wrong");
        // A wrong password keeps the screen open and stores nothing.
        assertEquals("用户名或密码错误", tap(login, R.id.login));
        assertFalse(login.isFinishing());
        assertTrue(stored().isEmpty());
        type(login, R.id.pass, "secret1");
        // The right password finishes the screen with result code 1 and stores the UsersId the
        // sign-up returned.
        assertEquals("登录成功", tap(login, R.id.login));
        assertTrue(login.isFinishing());
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals(id, stored().get("UsersId"));
    }

    @Test
    public void registerWithTheSmsCode() throws IOException {
        signUp(MOBILE);
        logOut();
        chooseCounty();
        SharedPrefs.saveCommunity(RuntimeEnvironment.getApplication(), new Gson().fromJson(
                "{communityId:'1001',title:'梅园新村'}", SelectorComunityData.DataListBean.class));
        LoginAcivity login = open(LoginAcivity.class);
        login.findViewById(R.id.quick_register).performClick();
        RegisterAcitvity reg = follow(login);
        type(reg, R.id.phone, MOBILE);
        // A taken number is refused, and the send button stays enabled, so no countdown starts.
        assertEquals("该手机号已注册", tap(reg, R.id.send_verify));
        assertTrue(reg.findViewById(R.id.send_verify).isEnabled());
        type(reg, R.id.phone, "13800000002");
        assertEquals("验证码已发送", tap(reg, R.id.send_verify));
        type(reg, R.id.pass, "secret2");
        // Types a code sure to differ from the sent one. If the sent code is 000000 the wrong code
        // is 111111; otherwise it is 000000.
        type(reg, R.id.verify, sentCode(reg).equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误...", tap(reg, R.id.quick_register));
        // A wrong code must not create the account on the server.
        assertFalse(canLogin("13800000002", "secret2"));
        type(reg, R.id.verify, sentCode(reg));
        assertEquals("注册成功", tap(reg, R.id.quick_register));
        assertEquals(1, shadowOf(reg).getResultCode());
        assertNotNull(stored().get("UsersId"));
        assertTrue(canLogin("13800000002", "secret2"));
        // Handing the register result back makes the login screen finish too.
        giveResult(login, reg);
        assertTrue(login.isFinishing());
    }

    @Test
    public void findPasswordBySmsCode() throws IOException {
        signUp(MOBILE);
        logOut();
        LoginAcivity login = open(LoginAcivity.class);
        login.findViewById(R.id.forge_pass).performClick();
        FindPassWordAcivity find = follow(login);
        type(find, R.id.phone, "13800000003");
        // Unlike registration, finding a password accepts only a number that is already
        // registered.
        assertEquals("该手机号未注册", tap(find, R.id.send_verify));
        type(find, R.id.phone, MOBILE);
        tap(find, R.id.send_verify);
        type(find, R.id.verify, sentCode(find));
        // A code alone is not enough: the new password is checked next, then that both entries
        // match.
        assertEquals("请输入新密码....", tap(find, R.id.quick_register));
        type(find, R.id.pass, "secret2");
        type(find, R.id.pass_confirm, "secret3");
        assertEquals("两次密码输入不一致...", tap(find, R.id.quick_register));
        type(find, R.id.pass_confirm, "secret2");
        assertEquals("密码修改成功", tap(find, R.id.quick_register));
        assertTrue(find.isFinishing());
        assertTrue(canLogin(MOBILE, "secret2"));
        assertFalse(canLogin(MOBILE, "secret1"));
    }

    @Test
    public void codeCountdownTicksOnceASecondAndStopsWithItsScreen() throws IOException {
        signUp(MOBILE);
        // Both screens run the same countdown, and each needs a number its send button accepts: a
        // free one for register and the signed-up one for find-password.
        for (Class<? extends Activity> cls : List.of(RegisterAcitvity.class, FindPassWordAcivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
            type(screen.get(), R.id.phone, cls == RegisterAcitvity.class ? "13800000002" : MOBILE);
            tap(screen.get(), R.id.send_verify);
            Button send = (Button) screen.get().findViewById(R.id.send_verify);
            // Waits for the first tick, which shows 239 seconds left.
            waitUntil(() -> "239秒后获取".contentEquals(send.getText()));
            // After teardown, idling runs whatever it posted. The label must then stay the same
            // through 1.5 seconds of wall time, which shows the timer stopped with its screen.
            screen.pause().stop().destroy();
            ShadowLooper.idleMainLooper();
            String stopped = send.getText().toString();
            long later = System.currentTimeMillis() + 1500;
            waitUntil(() -> System.currentTimeMillis() > later);
            assertEquals(stopped, send.getText().toString());
        }
    }

    @Test
    public void changePasswordThenLogOut() throws IOException {
        signUp(MOBILE);
        PersonCenterAcitvity centre = open(PersonCenterAcitvity.class);
        centre.findViewById(R.id.person_info).performClick();
        PersonInforAcitvity info = follow(centre);
        info.findViewById(R.id.up_pass).performClick();
        UpdatePassWordAcitivity upd = follow(info);
        // The old password is required first, and this form takes it in its phone field.
        assertEquals("请输入旧密码", tap(upd, R.id.quick_register));
        type(upd, R.id.phone, "wrong");
        type(upd, R.id.pass, "secret2");
        type(upd, R.id.pass_confirm, "secret2");
        assertEquals("旧密码错误", tap(upd, R.id.quick_register));
        assertFalse(upd.isFinishing());
        type(upd, R.id.phone, "secret1");
        assertEquals("密码修改成功", tap(upd, R.id.quick_register));
        assertTrue(upd.isFinishing());
        // secret1 is the sign-up password, so as the old one it succeeds, and secret2 then logs
        // in.
        assertTrue(canLogin(MOBILE, "secret2"));

        // Exit clears the stored login at once; handing its result back finishes the centre with
        // result code 1.
        centre.findViewById(R.id.set).performClick();
        SettingActivity setting = follow(centre);
        setting.findViewById(R.id.exit).performClick();
        assertTrue(stored().isEmpty());
        giveResult(centre, setting);
        assertTrue(centre.isFinishing());
        assertEquals(1, shadowOf(centre).getResultCode());
    }

    @Test
    public void personCentreShowsTheUserAndOpensItsEntries() throws IOException {
        signUp(MOBILE);
        PersonCenterAcitvity centre = open(PersonCenterAcitvity.class);
        // The nickname is the mobile with its middle four digits masked: 13800000001 becomes
        // 138****0001.
        assertEquals("138****0001", ((TextView) centre.findViewById(R.id.nickname)).getText().toString());
        // These are parallel tables: tapping entries[i] must start screens[i] with extras[i] as
        // the extra named a, or null where none is passed. img_head and person_info both lead to
        // person info.
        int[] entries = {R.id.set, R.id.img_head, R.id.my_message, R.id.my_redpackage, R.id.goods_address,
                R.id.person_info, R.id.grid};
        List<Class<? extends Activity>> screens = List.of(SettingActivity.class, PersonInforAcitvity.class,
                MessageCenterAcvity.class, MyRedPackageAcitvity.class, AddressManagerActivity.class,
                PersonInforAcitvity.class, MyorderAcitvity.class);
        String[] extras = {null, null, null, "2", "1", null, "1"};
        for (int i = 0; i < entries.length; i++) {
            View entry = centre.findViewById(entries[i]);
            // The grid is an AdapterView, so its item at position 1 is clicked; that item leads to
            // the orders with extra 1.
            if (entry instanceof AdapterView) {
                ((AdapterView<?>) entry).performItemClick(((AdapterView<?>) entry).getChildAt(1), 1, 1);
            } else {
                entry.performClick();
            }
            // Consumes the started intent, so each pass sees only what its own tap started.
            Intent next = shadowOf(centre).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            assertEquals(extras[i], next.getStringExtra("a"));
            Robolectric.buildActivity(screens.get(i), next).setup();
            waitLoaded();
        }
    }

    @Test
    public void personInfoUpdatesNicknameMobileAndIcon() throws IOException {
        signUp(MOBILE);
        // Downloads one picture into the public pictures folder, so the image picker has exactly
        // one file to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File picture = new File(pictures, "me.png");
        Files.write(picture.toPath(), image("http://img.shop.example/me.png"));
        PersonCenterAcitvity centre = open(PersonCenterAcitvity.class);
        centre.findViewById(R.id.person_info).performClick();
        PersonInforAcitvity info = follow(centre);
        assertEquals(MOBILE, ((EditText) info.findViewById(R.id.phone)).getText().toString());
        type(info, R.id.nickname, "小棉袄");
        type(info, R.id.phone, "13900000009");

        info.findViewById(R.id.header_set).performClick();
        MultiImageSelectorActivity picker = follow(info);
        // The picker's content root holds the file list at child 0 and a confirm control at child
        // 1. Delayed UI tasks run after the pick so the selection is in place before confirming.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView pics = (ListView) root.getChildAt(0);
        assertEquals("me.png", ((TextView) pics.getChildAt(0)).getText().toString());
        pics.performItemClick(pics.getChildAt(0), 0, 0);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        root.getChildAt(1).performClick();
        giveResult(info, picker);

        ((ViewGroup) info.findViewById(R.id.title)).getChildAt(0).performClick();
        // Waiting lets the update and upload finish before the screen is checked as finishing.
        waitLoaded();
        assertTrue(info.isFinishing());
        giveResult(centre, info);
        assertEquals("小棉袄", ((TextView) centre.findViewById(R.id.nickname)).getText().toString());
        // The icon on the image host, at the path stored under Icon, must match the picked file
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                image("http://img.shop.example/" + stored().get("Icon")));
        // The mobile change reached the server: the new number logs in with the sign-up password.
        assertTrue(canLogin("13900000009", "secret1"));
    }
}
