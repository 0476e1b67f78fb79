/*
 * Personal center screen that shows the stored nickname and avatar, a three-cell grid of order
 * states, and buttons leading to settings, profile, messages, red packets and addresses. The
 * activity itself is the click listener for the back, settings, avatar and button views, and
 * onClick dispatches on the view id. Result code 1 works in both directions. The screen returns 1
 * to its caller when left by back or when the login info is gone, and a 1 received from a child
 * screen triggers a refresh of the nickname and avatar.
 */
package com.sollenix.xy.wintersnack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.ImageTextAdapter;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.CircleImageView;
import com.sollenix.xy.wintersnack.view.MyGridView;

import java.util.Map;

public class PersonCenterAcitvity     extends BaseActivity    implements View.OnClickListener {
    ImageView      backView;
    ImageView      setView;
    CircleImageView  headImage;
    TextView  nicknameView;
    MyGridView gridView;
    Button     myMessageButton;
    Button     myRedPackageButton;
    Button     goodsAddressButton;
    Button     personInfoButton;



    private void initViews() {
        backView = (ImageView) findViewById(R.id.backe);
        setView = (ImageView) findViewById(R.id.set);
        headImage = (CircleImageView) findViewById(R.id.img_head);
        nicknameView = (TextView) findViewById(R.id.nickname);
        gridView = (MyGridView) findViewById(R.id.grid);
        myMessageButton = (Button) findViewById(R.id.my_message);
        myRedPackageButton = (Button) findViewById(R.id.my_redpackage);
        goodsAddressButton = (Button) findViewById(R.id.goods_address);
        personInfoButton = (Button) findViewById(R.id.person_info);
    }

    /**
     * After a child returns code 1, the login info is read again. If it holds entries, the
     * nickname and avatar are reloaded; if it is empty, this screen reports 1 to its own caller
     * and closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(1==resultCode){
            Map<String, String> map= SharedPrefs.getLoginInfo(this);
            if(null!=map&&map.size()>0){
                nicknameView.setText(null==map.get("Nickname")?"匿名":map.get("Nickname"));
                Glide.with(this).load("http://img.shop.example/"+map.get("Icon")).placeholder(R.mipmap.ic_launcher).into(headImage);
            }else {
                setResult(1);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        initViews();
        // Labels and icons are matched by index, so the two arrays must keep the same length and
        // order.
        String[] txtArrays =new String[]{"待支付","待收货","已完成"};

        ImageTextAdapter adapter = new ImageTextAdapter(
                this, txtArrays
                ,  new int[]{R.mipmap.user_pay, R.mipmap.user_send, R.mipmap.user_over});

        gridView.setAdapter(adapter);
        backView.setOnClickListener(this);
        setView.setOnClickListener(this);
        headImage.setOnClickListener(this);
        myMessageButton.setOnClickListener(this);
        myRedPackageButton.setOnClickListener(this);
        goodsAddressButton.setOnClickListener(this);
        personInfoButton.setOnClickListener(this);

        // The nickname falls back to "匿名" when the stored value is null. The avatar URL is the
        // image host plus the stored Icon value, and Glide shows the launcher icon as a
        // placeholder while it loads.
        Map<String, String> map= SharedPrefs.getLoginInfo(this);
        if(null!=map&&map.size()>0){
            nicknameView.setText(null==map.get("Nickname")?"匿名":map.get("Nickname"));
            Glide.with(this).load("http://img.shop.example/"+map.get("Icon")).placeholder(R.mipmap.ic_launcher).into(headImage);
        }
        // The grid position 0, 1 or 2 is passed as a string to MyorderAcitvity, so tapping the
        // third cell sends "2".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击item
                ActivityNavigator.navigateTo(PersonCenterAcitvity.this,MyorderAcitvity.class,position+"");
            }
        });
    }

    /**
     * The avatar and the person_info button both open PersonInforAcitvity. Red packets get "2" and
     * addresses get "1" as the navigation argument. Back sets result 1 before finishing, which the
     * caller can use to tell this exit apart.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backe:
                setResult(1);
                finish();
                break;
            case R.id.set:
                ActivityNavigator.navigateTo(this, SettingActivity.class, (String) null);
                break;
            case R.id.img_head:
                ActivityNavigator.navigateTo(this, PersonInforAcitvity.class, (String) null);
                break;
            case R.id.my_message:
                ActivityNavigator.navigateTo(this, MessageCenterAcvity.class, (String) null);
                break;
            case R.id.my_redpackage:
                ActivityNavigator.navigateTo(this, MyRedPackageAcitvity.class,"2");
                break;
            case R.id.goods_address:
                ActivityNavigator.navigateTo(this, AddressManagerActivity.class,"1");
                break;
            case R.id.person_info:
                ActivityNavigator.navigateTo(this, PersonInforAcitvity.class, (String) null);
                break;
        }
    }
}
