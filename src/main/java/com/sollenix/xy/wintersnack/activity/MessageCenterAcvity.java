/*
 * Lists the signed-in user's notices page by page, loading the next page when the list is pulled
 * from its end. onCreate reads the user id and calls loadMessages for page 1. The pull listener
 * raises currentPage and calls loadMessages again. The Handler then builds the adapter for page 1
 * or appends to the shared messages list for later pages. currentPage is raised before each
 * request and lowered again when a later page fails, so the next pull retries that page.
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
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.MessageAdapter;
import com.sollenix.xy.wintersnack.bean.MessageCenterData;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitle;

import java.util.List;
import java.util.Map;

public class MessageCenterAcvity extends BaseActivity {


    DefineTitle titleBar;
    PullToRefreshListView listView;
    /**
     * Last reply received; its getTotalPage bounds paging, and it is the object the edit screen is
     * opened with.
     */
    private MessageCenterData messageData;
    private HttpClient httpClient;

    private String userId;
    /**
     * Page 1's list from the reply; later pages are appended to this same list.
     */
    private List<MessageCenterData.DataListBean> messages;
    /**
     * 1-based page sent as currentPage; at 1 the adapter is rebuilt rather than appended to.
     */
    private int currentPage = 1;
    private MessageAdapter messageAdapter;

    private void initViews() {
        titleBar = (DefineTitle) findViewById(R.id.title);
        listView = (PullToRefreshListView) findViewById(R.id.list);
    }

    /**
     * 请求消息中心的消息数据
     */
    private void loadMessages() {
        // Without a user id, the dialog just shown is closed again and login opens instead of a
        // request.
        LoadingDialog.showLoading(this, "加载中...");
        Map<String, String> map = AppUtils.getBaseParams();
        if (TextUtils.isEmpty(userId)) {
            LoadingDialog.dismissLoading();
            ActivityNavigator.navigateTo(this, LoginAcivity.class, (String) null);
        } else {
            map.put("USER_ID", userId);
            map.put("currentPage", "" + currentPage);
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {

                        case 1:
                            messageData = (MessageCenterData) msg.obj;
                            if (messageData.getStatus().equals("200")) {
                                // Page 1 replaces the list and the adapter; any later page appends
                                // its items and refreshes the existing adapter.
                                if (1 == currentPage) {
                                    // 第一页
                                    messages = messageData.getDataList();
                                    messageAdapter = new MessageAdapter(MessageCenterAcvity.this, messages);
                                    listView.setAdapter(messageAdapter);
                                }
                                if (currentPage > 1) {
                                    messages.addAll(messageData.getDataList());
                                    messageAdapter.setMessages(messages);
                                    messageAdapter.notifyDataSetChanged();
                                }
                            } else if (currentPage > 1) {
                                // the failed page is asked for again on the next pull
                                currentPage -= 1;
                            }
                            // The refresh is completed in every case so the pull indicator left
                            // open by the listener closes.
                            listView.onRefreshComplete();
                            LoadingDialog.dismissLoading();
                            break;
                        case 2:
                            if (currentPage > 1) {
                                currentPage -= 1;
                            }
                            listView.onRefreshComplete();
                            LoadingDialog.dismissLoading();
                            break;
                    }
                }
            };
            RequestBody body = httpClient.buildFormBody(map);
            Request request = new Request.Builder()
                    .url("http://admin.shop.example/mobile/noticeList")
                    .post(body)
                    .build();
            httpClient.dispatch(request, 3, new HandlerCallback(handler, MessageCenterData.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode 1 is treated as a return from login: paging restarts at page 1 with the newly
        // stored user id.
        if (1 == resultCode) {
            // 从登录界面返回,刷新信息
            userId = SharedPrefs.getLoginInfo(this).get("UsersId");
            currentPage = 1;
            loadMessages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refrush_listview);
        httpClient = new HttpClient.Builder(this).build();
        initViews();
        titleBar.setTitle("消息中心", "编辑");
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // messageData is passed as it stands, so it is null if no reply has arrived yet.
                ActivityNavigator.navigateTo(MessageCenterAcvity.this, MessageEditAcvity.class, messageData);
            }
        });
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userId = SharedPrefs.getLoginInfo(this).get("UsersId");

        // Only pulling from the end triggers paging; this list has no pull-down reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page only while pages remain; e.g. with getTotalPage 3, two
                // pulls load pages 2 and 3, and a third pull shows the toast and closes the
                // indicator.
                if (messageData != null && currentPage < messageData.getTotalPage()) {
                    currentPage += 1;
                    loadMessages();
                } else {
                    AppUtils.showToast("数据加载完成...");
                    refreshView.onRefreshComplete();
                }
            }
        });
        loadMessages();
    }
}
