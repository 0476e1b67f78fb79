/*
 * Password change screen that checks three inputs locally, then posts the user id, the new
 * password and the old password along with the base parameters, and reports the reply through a
 * toast. A loading dialog stays up from dispatch until the handler receives message 1 or 2. Only a
 * status of "200" closes the screen. The user id is read once in onCreate, so the request uses the
 * login stored when the screen opened.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.RequestBody;
import okhttp3.Request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.CommenResult;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitle;

import java.util.Map;

public class UpdatePassWordAcitivity extends BaseActivity{

    DefineTitle titleBar;
    EditText oldPasswordEdit;
    EditText newPasswordEdit;
    EditText confirmPasswordEdit;
    Button submitButton;
    private HttpClient httpClient;
    private String userId;

    /**
     * The old-password field is the view with id phone, and the submit button is the one with id
     * quick_register in activity_update_pass_word.
     */
    private void initViews(){
        titleBar=(DefineTitle)findViewById(R.id.title);
        oldPasswordEdit=(EditText) findViewById(R.id.phone);
        newPasswordEdit=(EditText)findViewById(R.id.pass);
        confirmPasswordEdit=(EditText) findViewById(R.id.pass_confirm);
        submitButton=(Button) findViewById(R.id.quick_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pass_word);
        httpClient = new HttpClient.Builder(this).build();
        initViews();
        titleBar.setTitle("修改密码",null);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Looked up once from the stored login map under the key UsersId and not refreshed
        // afterwards.
        userId = SharedPrefs.getLoginInfo(UpdatePassWordAcitivity.this).get("UsersId");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

    }

    /**
     * Checks run in order and stop at the first failure with its own toast, so an empty old
     * password is reported even when the new entries also mismatch. No request is sent until all
     * checks pass.
     */
    private void changePassword() {
        Map<String,String > params= AppUtils.getBaseParams();
        String oldPassword =  oldPasswordEdit.getText().toString();
        if(TextUtils.isEmpty(oldPassword)){
            AppUtils.showToast("请输入旧密码");
            return;
        }
        String newPassowrd = newPasswordEdit.getText().toString();
        if(TextUtils.isEmpty(newPassowrd)){
            AppUtils.showToast("请输入新密码");
            return;
        }
        String confirmPassword = confirmPasswordEdit.getText().toString();
        if(TextUtils.isEmpty(confirmPassword)){
            AppUtils.showToast("请再次输入新密码");
            return;
        }

        if(!newPassowrd.equals(confirmPassword)){
            AppUtils.showToast("两次输入密码不一致");
            return;
        }
        params.put("USER_ID",userId);
        params.put("PASSWORD",newPassowrd);
        params.put("OLD_PASSWORD",oldPassword);
        // Created inside the click handler, so it binds to the main thread's looper and may touch
        // the UI. Message 1 carries a parsed CommenResult in obj.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        CommenResult result = (CommenResult) msg.obj;
                        // Status is compared as the string "200". On success the screen finishes
                        // first, and the server's info text is still shown as a toast.
                        if(result.getStatus().equals("200")){
                            UpdatePassWordAcitivity.this.finish();
                            AppUtils.showToast(result.getInfo());
                        }else{
                            AppUtils.showToast(result.getInfo());
                        }
                        LoadingDialog.dismissLoading();
                        break;
                    case 2:
                        LoadingDialog.dismissLoading();
                        break;
                }
            }
        };
        RequestBody requestBody = httpClient.buildFormBody(params);
        Request request = new Request.Builder().url("https://admin.example/mobile/userUpdPwd").post(requestBody).build();
        // The dialog is shown before dispatch, so both handler branches have a dialog to dismiss.
        LoadingDialog.showLoading(this,"加载中...");
        httpClient.dispatchTyped(request,3,new HandlerCallback(handler,CommenResult.class));

    }
}
