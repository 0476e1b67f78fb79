/*
 * Shows the shops for the stored county in a pull-to-refresh list. onCreate builds httpClient and
 * then calls loadShops, which posts COUNTY_ID and, on a "200" status, binds a new
 * BusinessShowAdapter. The shown code loads the list once, from onCreate.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.RequestBody;
import okhttp3.Request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.BusinessShowAdapter;
import com.sollenix.xy.wintersnack.bean.BusinessShowData;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitle;

import java.util.Map;

public class BusinessShowAcitvity extends BaseActivity {
    DefineTitle title;
    PullToRefreshListView listView;
    private HttpClient httpClient;
    /**
     * Holds the last response; it is assigned even when the status is not "200".
     */
    private BusinessShowData shopData;
    private BusinessShowAdapter adapter;

    private void findViews() {
        title = (DefineTitle) findViewById(R.id.title);
        listView = (PullToRefreshListView) findViewById(R.id.list);
    }

    private void loadShops() {
        Map map = AppUtils.getBaseParams();
        map.put("COUNTY_ID", SharedPrefs.getCountyInfo(this).get("COUNTY_ID"));
        // The dialog is shown before the request is built; both handler branches dismiss it.
        LoadingDialog.showLoading(this, "加载中...");
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        shopData = (BusinessShowData) msg.obj;

                        // A status other than "200" sets no adapter, so the list stays as it was
                        // and no message is shown.
                        if (shopData.getStatus().equals("200")) {
                           adapter = new BusinessShowAdapter(BusinessShowAcitvity.this, shopData.getDataList());
                            listView.setAdapter(adapter);
                        }

                        LoadingDialog.dismissLoading();
                        break;
                    case 2:
                        LoadingDialog.dismissLoading();
                        break;
                }
            }
        };
        RequestBody formBody = httpClient.buildFormBody(map);
        Request request = new Request.Builder()
                .url("http://admin.shop.example/mobile/shopList")
                .post(formBody)
                .build();
        httpClient.dispatch(request, 3, new HandlerCallback(mHandler, BusinessShowData.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_show_acitvity);
        // Must come before loadShops, which builds the form body and dispatches through this
        // client.
        httpClient=new HttpClient.Builder(this).build();
        findViews();
        title.setTitle("商家展示", null);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessShowAcitvity.this.finish();
            }
        });
        loadShops();
    }
}
