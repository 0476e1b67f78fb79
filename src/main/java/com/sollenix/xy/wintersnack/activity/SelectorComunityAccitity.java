/*
 * Shows the communities of one county and returns the user's choice to the caller. onCreate reads
 * the county id from extra "a", binds CommunityAdapter to the communities list and calls
 * loadCommunities, whose handler refills that list when the server answers with status "200". A
 * tap puts the chosen entry in extra "community". The title's back button and the back key both go
 * through goBack, which returns the same result code 2 with no extra, so the caller has to check
 * for the extra rather than the code.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.CommunityAdapter;
import com.sollenix.xy.wintersnack.bean.SelectorComunityData;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.view.DefineTitle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择小区: the communities of the county in extra "a". Always ends with result 2; extra
 * "community" holds the pick, or is missing when the user went back.
 */
public class SelectorComunityAccitity extends BaseActivity {

    DefineTitle title;
    ListView listView;

    private HttpClient httpClient;
    private CommunityAdapter adapter;
    /**
     * Handed to CommunityAdapter as is, so it has to be changed in place for the list on screen to
     * update.
     */
    private List<SelectorComunityData.DataListBean> communities = new ArrayList<SelectorComunityData.DataListBean>();
    private String countyId;

    private void findViews() {
        title = (DefineTitle) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list);
    }

    private void loadCommunities() {
        LoadingDialog.showLoading(this, "加载中...");
        Map<String, String> params = AppUtils.getBaseParams();
        // no county yet: an empty id, the server answers with its refusal
        params.put("COUNTY_ID", countyId == null ? "" : countyId);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        SelectorComunityData comunityData = (SelectorComunityData) msg.obj;
                        // On any status other than "200" the server's info is shown and the
                        // current list stays as it was; message 2 only closes the loading dialog.
                        if (comunityData.getStatus().equals("200")) {
                            communities.clear();
                            communities.addAll(comunityData.getDataList());
                            adapter.notifyDataSetChanged();
                        } else {
                            AppUtils.showToast(comunityData.getInfo());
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
        Request request = new Request.Builder()
                .url("http://admin.shop.example/mobile/communityList")
                .post(body)
                .build();
        httpClient.dispatch(request, 3, new HandlerCallback(handler, SelectorComunityData.class));
    }

    // 没有选择小区返回
    private void goBack() {
        // The empty Intent keeps the result code at 2 while leaving out "community", which is how
        // a cancel differs from a pick.
        setResult(2, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_community);
        findViews();
        httpClient = new HttpClient.Builder(this).build();
        countyId = getIntent().getStringExtra("a");
        title.setTitle("选择小区", null);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        adapter = new CommunityAdapter(this, communities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes communities, the list the adapter draws in the same order, and
                // the tapped entry goes into the Intent as an object extra.
                intent.putExtra("community", communities.get(position));
                setResult(2, intent);
                finish();
            }
        });
        loadCommunities();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the result is always set through goBack; repeated events fall to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
