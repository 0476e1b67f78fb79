/*
 * Lets the user pick a region and then a community, and passes the community choice back to its
 * own caller. The province button opens the region picker; its result 1 sets the button text and
 * countyId. The area button opens the community picker with that countyId, and its result 2 is
 * forwarded unchanged with setResult(2, data) before the activity finishes. The confirm button
 * never finishes the screen; it only reports which step is still missing.
 */
package com.sollenix.xy.wintersnack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.view.DefineTitle;

/**
 * 当前小区的设置
 */
public class AreaSelectorActivity extends BaseActivity implements View.OnClickListener {

    DefineTitle title;
    Button provinceButton;
    Button areaButton;
    /**
     * Null until a region pick returns; the community picker is opened with whatever value it
     * holds at that time.
     */
    private String countyId;
    private Button confirmButton;

    private void findViews() {
        title = (DefineTitle) findViewById(R.id.title);
        provinceButton = (Button) findViewById(R.id.province);
        confirmButton = (Button) findViewById(R.id.confirm);
        areaButton = (Button) findViewById(R.id.area);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == resultCode) {
            provinceButton.setText(data.getStringExtra("city"));
            countyId = data.getStringExtra("COUNTY_ID");
        }
        if (2 == resultCode) {
            // The community picker's intent is passed on unchanged, so the caller receives exactly
            // the extras that picker returned.
            setResult(2, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.province:
                ActivityNavigator.navigateTo(AreaSelectorActivity.this, SelectorCitySecondAcitviy.class, (String) null);
                break;
            case R.id.area:
                ActivityNavigator.navigateTo(AreaSelectorActivity.this, SelectorComunityAccitity.class, countyId);
                break;
            case R.id.confirm:
                // A null countyId means no region has been picked. Otherwise the community must
                // still be missing, because a picked community would already have finished this
                // activity.
                if (countyId == null) {
                    AppUtils.showToast("请设置省，市、区");
                } else {
                    AppUtils.showToast("请设置小区...");
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_selector);
        findViews();
        title.setTitle("小区设置", null);

//设置返回点击事件
        title.hideLeftButton();
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        provinceButton.setOnClickListener(this);
        areaButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


}
