/*
 * Shows the login form and posts phone number and password to the login endpoint. A reply with
 * status "200" is saved through SharedPrefs and returned to the caller as result code 1 with the
 * LoginData under "login", then the screen closes. The same click listener also opens the register
 * and find-password screens. When a screen started from here returns result code 1, this one
 * forwards code 1 and closes as well.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.RequestBody;
import okhttp3.Request;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.LoginData;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitle;

import java.util.Map;

public class LoginAcivity extends BaseActivity implements View.OnClickListener{

    DefineTitle titleBar;
    private EditText phoneInput;
    private EditText passInput;
    private Button loginButton;
    private TextView registerText;
    private TextView forgotPassText;
    private HttpClient httpClient;

    /**
     * Checks the phone, then the password. params is local, so a failed password check simply
     * discards the USERNAME already added.
     */
    private void attemptLogin(){
        Map<String,String> params = AppUtils.getBaseParams();
        if(TextUtils.isEmpty(phoneInput.getText().toString())){
            AppUtils.showToast("手机号不能为空....");
            return;
        }
        params.put("USERNAME",phoneInput.getText().toString());
        if(TextUtils.isEmpty(passInput.getText().toString())){
            AppUtils.showToast("密码不能为空....");
            return;
        }
        params.put("PASSWORD",passInput.getText().toString());
        LoadingDialog.showLoading(LoginAcivity.this, "登录中...");
        // Created on the main thread inside a click, so its messages are handled there and can
        // touch views and finish the activity.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        LoginData loginData = (LoginData) msg.obj;
                        // Saves before setResult and finish, so the stored login data is already
                        // in place when the caller gets result 1.
                        if (loginData.getStatus().equals("200")) {
                            SharedPrefs.saveLoginData(LoginAcivity.this,loginData);
                            Intent intent = new Intent();
                            intent.putExtra("login",loginData);
                            setResult(1,intent);
                            finish();
                            AppUtils.showToast(loginData.getInfo());
                        } else {
                            AppUtils.showToast(loginData.getInfo());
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
        Request request = new Request.Builder().url("https://admin.server.example/mobile/login").post(body).build();
        httpClient.dispatch(request, 3, new HandlerCallback(handler, LoginData.class));
   }

    private void bindViews(){
        titleBar = (DefineTitle) findViewById(R.id.title);
        phoneInput = (EditText) findViewById(R.id.phone);
        passInput = (EditText) findViewById(R.id.pass);
        loginButton = (Button) findViewById(R.id.login);
        registerText = (TextView) findViewById(R.id.quick_register);
        forgotPassText = (TextView) findViewById(R.id.forge_pass);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks only resultCode, not requestCode, so result 1 from either launched screen ends
        // this one. setResult(1) passes no Intent, so the caller gets no data in this case.
        if(1==resultCode){
            setResult(1);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        bindViews();
        httpClient = new HttpClient.Builder(this).build();
        titleBar.setTitle("登录",null);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginButton.setOnClickListener(this);
        forgotPassText.setOnClickListener(this);
        registerText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case matches one of the three views given this listener in onCreate; any other id
        // does nothing.
        switch (view.getId()){
            case R.id.quick_register:
                // The (String) null cast chooses the navigateTo overload whose third parameter is
                // a String.
                ActivityNavigator.navigateTo(this, RegisterAcitvity.class, (String) null);
                break;
            case R.id.forge_pass:
                ActivityNavigator.navigateTo(this, FindPassWordAcivity.class, (String) null);
                break;
            case R.id.login:
                attemptLogin();
                break;
        }
    }
}
