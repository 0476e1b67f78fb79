/*
 * Settings screen that wires a title bar and four buttons to one click handler: two of the buttons
 * open MyRedPackageAcitvity with different string arguments, and the exit button clears stored
 * login data before closing. Both the back arrow and exit report result code 1 to the caller.
 */
package com.sollenix.xy.wintersnack.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitle;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    DefineTitle titleBar;
    private Button termsButton;
    private Button updateButton;
    private Button aboutButton;
    private Button exitButton;

    /**
     * Must run after setContentView, since each lookup searches the inflated activity_setting
     * layout.
     */
    private void initViews(){
        titleBar = (DefineTitle)findViewById(R.id.title);
        termsButton = (Button)findViewById(R.id.server_item);
        updateButton = (Button)findViewById(R.id.update_ck);
        aboutButton = (Button)findViewById(R.id.about_me);
        exitButton = (Button)findViewById(R.id.exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        titleBar.setTitle("设置",null);
        // Back sets result 1 before finishing, so the opener sees the same code as after exit.
        titleBar.setLeftClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(1);
                        finish();
                    }
                }
        );

        termsButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    /**
     * Dispatches by view id; the activity itself is the listener registered on all four buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.server_item:
                ActivityNavigator.navigateTo(SettingActivity.this,MyRedPackageAcitvity.class,"1");
                break;
            // Login data is cleared before finish, so it is already gone by the time the caller
            // gets result 1.
            case R.id.exit:
                SharedPrefs.clearLoginData(SettingActivity.this);
                setResult(1);
                finish();
                break;
            case R.id.about_me:
                ActivityNavigator.navigateTo(SettingActivity.this,MyRedPackageAcitvity.class,"0");
                break;
        }

    }
}
