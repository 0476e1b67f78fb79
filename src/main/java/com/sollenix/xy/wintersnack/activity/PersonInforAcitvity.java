/*
 * Shows the signed-in user's profile from saved login info and sends edits back when the title
 * bar's left button is pressed. onCreate fills the nickname, phone and avatar from SharedPrefs.
 * The avatar row opens a single-image picker, whose result is kept in selectedImagePaths and
 * previewed in headerImage. submitUpdate builds a multipart request from the two fields, the
 * picked file and the user id. On a reply with status "200" it stores the returned login data,
 * sets result 1 and closes the screen.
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
import android.widget.TableRow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.LoginData;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.CircleImageView;
import com.sollenix.xy.wintersnack.view.DefineTitle;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonInforAcitvity extends BaseActivity implements View.OnClickListener{
    DefineTitle titleBar;
    private HttpClient httpClient;
    CircleImageView headerImage;
    TableRow headerSetRow;
    EditText nicknameInput;
    EditText phoneInput;
    Button updatePassButton;
    /**
     * Login values read from SharedPrefs in onCreate. submitUpdate takes UsersId from this map,
     * and onCreate sets it before any click can reach that method.
     */
    private Map<String,String> userInfo;
    /**
     * Paths returned by the picker. It stays null until a picked result arrives, and only its
     * first entry is previewed and uploaded.
     */
    private ArrayList<String> selectedImagePaths;
    //提交更新信息
    private void submitUpdate(){
        Map<String,Object> params = new HashMap<>();
        // A missing or empty user id sends the user to the login screen, and nothing is posted.
        String usersId = userInfo.get("UsersId");
        if(TextUtils.isEmpty(usersId)){
            ActivityNavigator.navigateTo(this,LoginAcivity.class,(String) null);
            return;
        }
        String nickname = nicknameInput.getText().toString();
        // Empty fields are left out of the request instead of being sent as blank values, and the
        // phone field below is handled the same way.
        if(!TextUtils.isEmpty(nickname)){
            params.put("NICKNAME", nickname);
        }
        String phone = phoneInput.getText().toString();
        if(!TextUtils.isEmpty(phone)){
            params.put("MOBILE", phone);
        }
        //设置参数
        if(selectedImagePaths!=null&&selectedImagePaths.size()>0){
            // The first picked image is attached as a File. That is why params holds Object values
            // and a multipart body is built below.
            File iconFile = new File(selectedImagePaths.get(0));
            params.put("ICON", iconFile);
        }
        params.put("USER_ID", usersId);
        LoadingDialog.showLoading(this,"提交中...");
        // Handles replies on the thread that created it. what 1 carries the parsed LoginData in
        // obj, and what 2 only hides the loading dialog. For any status other than "200" the
        // screen still closes, but nothing is saved and no result is set.
        Handler messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1 :
                        LoginData loginData = (LoginData) msg.obj;
                        if(loginData.getStatus().equals("200")){
                            SharedPrefs.saveLoginData(PersonInforAcitvity.this,loginData);
                            // Result code 1 is set only on the "200" path. Every other way of
                            // leaving keeps the default result.
                            setResult(1);
                            finish();
                        }else {
                            finish();
                        }
                        LoadingDialog.dismissLoading();
                        break;
                    case 2 :
                        LoadingDialog.dismissLoading();
                        break;
                }
            }
        };
        RequestBody requestBody = httpClient.buildMultipartBody(params);
        Request updateRequest = new Request.Builder()
                .url("https://admin.shop.example/mobile/userUpdate")
                .post(requestBody).build();
        httpClient.dispatch(updateRequest,3,
                new HandlerCallback(messageHandler,LoginData.class));
    }
    private void initViews(){
        titleBar = (DefineTitle) findViewById(R.id.title);
        headerImage = (CircleImageView) findViewById(R.id.header);
        headerSetRow = (TableRow) findViewById(R.id.header_set);
        nicknameInput = (EditText) findViewById(R.id.nickname);
        phoneInput = (EditText) findViewById(R.id.phone);
        updatePassButton = (Button) findViewById(R.id.up_pass);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is handled whatever the requestCode is, and the only request started here
        // is 100 from the avatar row. The "select_result" list feeds both the preview and the
        // later ICON upload.
        if(RESULT_OK==resultCode){
            selectedImagePaths = data.getStringArrayListExtra("select_result");
            Glide.with(this)
                    .load(selectedImagePaths.get(0))
                    .placeholder(R.mipmap.ic_launcher).diskCacheStrategy(DiskCacheStrategy.ALL).into(headerImage);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_set:
                // With max_select_count 1 the picker returns at most one path, which fits the code
                // reading only index 0.
                Intent intent = new Intent(PersonInforAcitvity.this,MultiImageSelectorActivity.class);
                // 最大可选择图片数量
                intent.putExtra("max_select_count", 1);
                // 选择模式
                intent.putExtra("select_count_mode", 1);

                startActivityForResult(intent, 100);
                break;
            case R.id.up_pass:
                ActivityNavigator.navigateTo(PersonInforAcitvity.this,UpdatePassWordAcitivity.class,(String) null);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_infor);
        httpClient = new HttpClient.Builder(this).build();
        initViews();
        titleBar.setTitle("个人信息", null);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the title's left button always submits. When a user id is
                // present, the screen closes only from the reply handler.
                submitUpdate();
            }
        });
        //设置个人信息
        userInfo = SharedPrefs.getLoginInfo(this);
        if(userInfo!=null&&userInfo.size()>0){
            // Missing values show fallback text. That text is non-empty, so submitUpdate sends it
            // like typed input if it is left as is.
            nicknameInput.setText(userInfo.get("Nickname")!=null?userInfo.get("Nickname"):"匿名");
            phoneInput.setText(userInfo.get("Mobile")!=null?userInfo.get("Mobile"):"XX");
            // The stored Icon value is appended to the image host to form the URL. A picked image
            // later replaces this preview.
            Glide.with(this)
                    .load("http://img.shop.example/"+userInfo.get("Icon"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(headerImage);
        }
        //添加监听事件
        headerSetRow.setOnClickListener(this);
        updatePassButton.setOnClickListener(this);
    }
}
