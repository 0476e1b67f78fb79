/*
 * Registers a new account from a phone number, a verification code and a password. Pressing the
 * send button posts the phone number and disables the button. On status "200" it keeps the
 * returned code in the button's tag and starts a one-second countdown that re-enables the button
 * at the end. Pressing register checks the fields locally and compares the typed code against that
 * tag. It then posts the phone, the password and the community and county ids read from
 * SharedPrefs in onCreate. A "200" reply saves the login data, sets result 1 and closes the
 * screen.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.RequestBody;
import okhttp3.Request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.CommenResult;
import com.sollenix.xy.wintersnack.bean.LoginData;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitle;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterAcitvity extends BaseActivity implements View.OnClickListener {
    private EditText phoneInput;
    private EditText verifyInput;//验证码
    private Button sendVerifyButton;//发送验证码
    private EditText passInput;
    private Button registerButton;//注册按钮
    /**
     * A new timer is created for each successful code request. It is cancelled when the countdown
     * runs out or in onDestroy.
     */
    private Timer countdownTimer;
    private HttpClient httpClient;
    private DefineTitle titleBar;
    /**
     * Seconds left on the button label. The timer thread only reads it and the main-thread handler
     * changes it. It starts at 240, but after each countdown ends it is reset to 300, so later
     * rounds run longer.
     */
    private int countdown = 240;
    private String countyId;//小区id,区县id
    /**
     * Both ids are read from SharedPrefs once in onCreate and go unchanged into COMMUNITY_ID and
     * COUNTY_ID.
     */
    private String communityId;
    private void initViews(){
        titleBar = (DefineTitle) findViewById(R.id.title);
        phoneInput = (EditText) findViewById(R.id.phone);
        verifyInput = (EditText) findViewById(R.id.verify);
        sendVerifyButton = (Button) findViewById(R.id.send_verify);
        passInput = (EditText) findViewById(R.id.pass);
        registerButton = (Button) findViewById(R.id.quick_register);
    }
    //提交注册
    private void submitRegister(){
        // Checks run in the order phone, password, code. The first failure shows a toast and
        // returns before any request is built.
        Map<String,String> params = AppUtils.getBaseParams();
        String phone = phoneInput.getText().toString();
        if(TextUtils.isEmpty(phone)){
            AppUtils.showToast("手机号不能为空...");
            return;
        }
        params.put("MOBILE", phone);
        String pass = passInput.getText().toString();
        if(TextUtils.isEmpty(pass)){
            AppUtils.showToast("密码不能为空...");
            return;
        }
        //服务器返回的验证码保存在按钮的tag中
        String verify = (String) sendVerifyButton.getTag(R.id.send_verify);
        // A null tag means no code has been received yet. The comparison is exact, so extra spaces
        // in the typed code make it fail.
        if(verify==null||!verify.equals(verifyInput.getText().toString())){
            AppUtils.showToast("验证码错误...");
            return;
        }
        params.put("PASSWORD", pass);
        params.put("COMMUNITY_ID", communityId);
        params.put("COUNTY_ID", countyId);
        RequestBody requestBody = httpClient.buildFormBody(params);
        LoadingDialog.showLoading(this,"加载中...");
        // what 1 carries the parsed LoginData in obj. On a non-"200" status the screen stays open
        // and shows the server's info text, so the user can try again. what 2 only hides the
        // dialog.
        Handler messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1 :
                        LoginData loginData = (LoginData) msg.obj;
                        if(loginData.getStatus().equals("200")){
                            SharedPrefs.saveLoginData(RegisterAcitvity.this,loginData);
                            AppUtils.showToast(loginData.getInfo());
                            setResult(1);
                            finish();
                        }else {
                            AppUtils.showToast(loginData.getInfo());
                        }
                        LoadingDialog.dismissLoading();
                        break;
                    case 2 :
                        LoadingDialog.dismissLoading();
                        break;
                }
            }
        };
        Request registerRequest = new Request.Builder()
                .url("https://admin.shop.example/mobile/regist")
                .post(requestBody).build();
        httpClient.dispatch(registerRequest, 3,
                new HandlerCallback(messageHandler,LoginData.class));
    }
    //发送验证码
    private void sendVerifyCode(){
        Map<String,String> params = AppUtils.getBaseParams();
        String phone = phoneInput.getText().toString();
        if(TextUtils.isEmpty(phone)){
            AppUtils.showToast("手机号不能为空...");
            return;
        }
        // The button is disabled before the request so repeated taps cannot start several sends.
        // Both failure branches below enable it again.
        sendVerifyButton.setEnabled(false);
        params.put("MOBILE", phone);
        RequestBody requestBody = httpClient.buildFormBody(params);
        LoadingDialog.showLoading(this,"加载中...");
        Handler messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1 :
                        CommenResult codeResult = (CommenResult) msg.obj;
                        if(codeResult.getStatus().equals("200")){
                            // The code comes back in the reply and is stored using the button's
                            // own id as the tag key, which is where submitRegister looks for it.
                            sendVerifyButton.setTag(R.id.send_verify, codeResult.getCode());
                            // Timer(false) runs its task on a non-daemon background thread. That
                            // task only posts messages, because the button may be changed only on
                            // the main thread.
                            countdownTimer = new Timer(false);
                            final Handler timerHandler = new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    // Worked example: from 240 the label shows 239, 238 and so on,
                                    // once per second. This branch still runs when countdown is 0,
                                    // so the last decrement takes it to -1, and the tick after
                                    // that takes the reset branch.
                                    if(countdown>=0){
                                        countdown--;
                                        Log.i("countdown",countdown+"");
                                        sendVerifyButton.setText(String.valueOf(countdown)+"秒后获取");
                                    }else {
                                        // Replacing the stored code when time runs out means the
                                        // earlier code no longer matches in submitRegister, so a
                                        // new one must be requested.
                                        sendVerifyButton.setTag(R.id.send_verify,"erro");
                                        countdown = 300;
                                        sendVerifyButton.setEnabled(true);
                                        sendVerifyButton.setText("获取验证码");
                                        // Cancelling stops further ticks, and the next successful
                                        // request makes a new Timer.
                                        countdownTimer.cancel();
                                    }
                                    super.handleMessage(msg);
                                }
                            };
                            // The first tick comes after one second and then one every second. The
                            // handler ignores which message value it receives and checks countdown
                            // itself.
                            countdownTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // only the main thread counts
                                    if(countdown>=0){
                                        timerHandler.sendEmptyMessage(1);
                                    }else {
                                        timerHandler.sendEmptyMessage(0);
                                    }
                                }
                            }, 1000,1000);
                            AppUtils.showToast(codeResult.getInfo());
                        }else {
                            sendVerifyButton.setEnabled(true);
                            AppUtils.showToast(codeResult.getInfo());
                        }
                        LoadingDialog.dismissLoading();
                        break;
                    case 2 :
                        // When the request fails, the button is restored so the user can ask for a
                        // code again.
                        sendVerifyButton.setEnabled(true);
                        sendVerifyButton.setText("获取验证码");
                        LoadingDialog.dismissLoading();
                        break;
                }
            }
        };
        Request sendCodeRequest = new Request.Builder()
                .url("https://admin.shop.example/mobile/sendCode")
                .post(requestBody).build();
        httpClient.dispatch(sendCodeRequest,3,
                new HandlerCallback(messageHandler,CommenResult.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send_verify:
                sendVerifyCode();
                break;
            case R.id.quick_register:
                submitRegister();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        httpClient = new HttpClient.Builder(this).build();
        initViews();
        // Both lookups are dereferenced directly, so they must return a map here. A missing key
        // leaves the id null, and that null is what the register request carries.
        communityId = SharedPrefs.getCommunityInfo(this).get("CommunityId");
        countyId = SharedPrefs.getCountyInfo(this).get("COUNTY_ID");
        titleBar.setTitle("快速注册", null);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendVerifyButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a successful code request. Cancelling it stops the
        // background thread from posting ticks to this destroyed screen.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
