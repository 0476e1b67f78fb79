/*
 * Lets the user reset a forgotten password in two steps on one screen: requesting a verification
 * code for a phone number, then submitting the code with a new password. A successful code request
 * stores two things from the server reply: the code, as a tag on the send button, and the user id,
 * in a field. It also starts a one-second Timer whose task posts to a main-thread Handler, which
 * counts down on the button and re-enables it at the end. The reset step checks the typed code
 * against that stored tag, so it can only pass after a successful code request. onDestroy cancels
 * the timer.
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
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.view.DefineTitle;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FindPassWordAcivity extends BaseActivity{
    DefineTitle titleBar;
    EditText phoneInput;
    EditText verifyInput;
    Button sendVerifyButton;
    EditText passInput;
    EditText passConfirmInput;
    Button submitButton;

    private HttpClient httpClient;
    private Timer countdownTimer;
    /**
     * Seconds shown on the button during the countdown. The countdown handler decrements it while
     * it is at least 0, so from 240 it takes 241 ticks to reach -1. The next tick resets it to
     * 300, so later countdowns start from 300.
     */
    private int countdownSeconds=240;
    /**
     * Filled from the code-request reply and sent as USER_ID on reset; it is null until a code
     * request succeeds.
     */
    private String userId;

    /**
     * Must run after setContentView, because findViewById looks up views in the inflated layout.
     */
    private void bindViews(){
        titleBar = (DefineTitle) findViewById(R.id.title);
        phoneInput = (EditText) findViewById(R.id.phone);
        verifyInput = (EditText) findViewById(R.id.verify);
        sendVerifyButton = (Button) findViewById(R.id.send_verify);
        passInput = (EditText) findViewById(R.id.pass);
        passConfirmInput = (EditText)findViewById(R.id.pass_confirm);
        submitButton = (Button) findViewById(R.id.quick_register);
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns before any request is
     * built.
     */
    private void  resetPassword(){
        Map<String,String> params = AppUtils.getBaseParams();
        if(TextUtils.isEmpty(phoneInput.getText().toString())){
            AppUtils.showToast("请输入手机号....");
            return;
        }
        if(TextUtils.isEmpty(verifyInput.getText().toString())){
            AppUtils.showToast("请输入短信验证码....");
            return;
        }
        if(TextUtils.isEmpty(passInput.getText().toString())){
            AppUtils.showToast("请输入新密码....");
            return;
        }
        if(TextUtils.isEmpty(passConfirmInput.getText().toString())){
            AppUtils.showToast("请再次输入新密码....");
            return;
        }
        // Exact string comparison, so the two entries must match character for character, with no
        // trimming.
        if(!passConfirmInput.getText().toString().equals(passInput.getText().toString())){
            AppUtils.showToast("两次密码输入不一致...");
            return;
        }
        // the code sent by the server is kept as a tag on the send button
        String code = (String) sendVerifyButton.getTag(R.id.send_verify);
        // The tag is null when no code has been requested yet, and after a failed request it holds
        // the literal set in requestVerifyCode.
        if(code==null||!code.equals(verifyInput.getText().toString())){
            AppUtils.showToast("验证码错误...");
            return;
        }
        params.put("USER_ID",userId);
        params.put("PASSWORD",passConfirmInput.getText().toString());
        params.put("STATE","1");
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Case 1 carries a parsed CommenResult in msg.obj, and case 2 only closes the
                // loading dialog. Both paths dismiss it, because it is shown just before dispatch.
                switch (msg.what){
                    case 1:
                        CommenResult commenResult = (CommenResult) msg.obj;
                        // Only status "200" closes the screen; any other status shows the server's
                        // info text and stays open.
                        if(commenResult.getStatus().equals("200")){
                            AppUtils.showToast(commenResult.getInfo());
                            finish();
                        }else{
                            AppUtils.showToast(commenResult.getInfo());
                        }
                        LoadingDialog.dismissLoading();
                        break;
                    case 2:
                        LoadingDialog.dismissLoading();
                        break;
                }
            }
        };

        RequestBody body = httpClient.buildFormBody(params);
        Request request = new Request.Builder().url("https://admin.server.example/mobile/userUpdPwd").post(body).build();
        // Shown after all checks pass, so every path that reaches dispatch has a dialog for the
        // handler to dismiss.
        LoadingDialog.showLoading(FindPassWordAcivity.this, "加载中...");
        httpClient.dispatch(request, 3, new HandlerCallback(handler, CommenResult.class));
    }

    private void requestVerifyCode(){
        Map<String,String> params = AppUtils.getBaseParams();
        String phone = phoneInput.getText().toString();
        if(TextUtils.isEmpty(phone)){
            AppUtils.showToast("手机号不能为空...");
            return;
        }
        // Disabled before the request so repeated taps cannot start parallel requests. It is
        // enabled again by both failure branches or when the countdown ends.
        sendVerifyButton.setEnabled(false);
        params.put("MOBILE",phone);
        RequestBody body = httpClient.buildFormBody(params);
        LoadingDialog.showLoading(FindPassWordAcivity.this,"加载中...");
        Handler  handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        CommenResult commenResult = (CommenResult) msg.obj;
                        if(commenResult.getStatus().equals("200")){
                            // Stores the returned code under the send_verify key, which
                            // resetPassword reads back for its comparison.
                            sendVerifyButton.setTag(R.id.send_verify,commenResult.getCode());
                            userId = commenResult.getUserId();
                            // A non-daemon timer thread that keeps running until cancel() is
                            // called here at the countdown's end or in onDestroy.
                            countdownTimer = new Timer(false);
                            // updates the button text on the main thread for each timer tick
                            final Handler countdownHandler = new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    // Runs on the main thread, so the count and the button text
                                    // change only here. The message's what value is ignored; the
                                    // branch depends only on countdownSeconds.
                                    if (countdownSeconds >= 0) {
                                        countdownSeconds--;
                                        Log.i("lsy", countdownSeconds + "");
                                        sendVerifyButton.setText(countdownSeconds + "秒后获取");
                                    } else {
                                        countdownSeconds = 300;
                                        sendVerifyButton.setEnabled(true);
                                        sendVerifyButton.setText("获取验证码");
                                        // Stops further ticks; the next successful request creates
                                        // a new Timer.
                                        countdownTimer.cancel();
                                    }
                                    super.handleMessage(msg);
                                }
                            };
                            // The task runs on the timer thread, so it only posts messages. The
                            // first tick comes after 1000 ms, then one every 1000 ms.
                            countdownTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // only the main thread counts
                                    if (countdownSeconds >= 0) {
                                        countdownHandler.sendEmptyMessage(1);
                                    } else {
                                        countdownHandler.sendEmptyMessage(0);
                                    }
                                }
                            }, 1000,1000);
                            AppUtils.showToast(commenResult.getInfo());
                        }else{
                            // Replaces any earlier code with a marker so a code from a previous
                            // request no longer matches.
                            sendVerifyButton.setTag(R.id.send_verify,"erro");
                            sendVerifyButton.setEnabled(true);
                            sendVerifyButton.setText("获取验证码");
                            AppUtils.showToast(commenResult.getInfo());
                        }
                        LoadingDialog.dismissLoading();
                        break;
                    case 2:
                        // Case 2 lets the user tap again, because no countdown was started.
                        sendVerifyButton.setEnabled(true);
                        sendVerifyButton.setText("获取验证码");
                        LoadingDialog.dismissLoading();
                        break;
                }
            }
        };
        Request request = new Request.Builder().url("https://admin.server.example/mobile/findUserByMobile").post(body).build();
        httpClient.dispatch(request, 3, new HandlerCallback(handler, CommenResult.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pass_word);
        // Built before the click listeners are set, so both request methods find it non-null.
        httpClient = new HttpClient.Builder(this).build();
        bindViews();
        titleBar.setTitle("找回密码",null);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPassWordAcivity.this.finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
        sendVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countdownTimer stays null if no code request has succeeded. Cancelling stops the timer
        // thread from posting updates to views of a destroyed activity.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
