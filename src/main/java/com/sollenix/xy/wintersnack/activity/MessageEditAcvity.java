/*
 * Shows the current user's notices in a list that loads more pages when pulled from the bottom,
 * and lets rows be marked and deleted on the server. loadMessages posts the user id and page
 * number. Its Handler then fills or extends the shared dataList and the adapter built on it. The
 * pull listener raises page before calling loadMessages, and the what 2 branch lowers it again.
 * deleteSelected joins the adapter's selected notice ids with commas and posts them. On a "200"
 * reply it clears all selection state and reloads from page 1.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.Request;
import okhttp3.RequestBody;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.MessageEditAdapter;
import com.sollenix.xy.wintersnack.bean.CommenResult;
import com.sollenix.xy.wintersnack.bean.MessageCenterData;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitleText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageEditAcvity extends BaseActivity {
    private HttpClient httpClient;
    DefineTitleText titleView;
    PullToRefreshListView listView;
    Button deleteButton;

    private MessageEditAdapter adapter;
    private MessageCenterData messageData;
    private List<MessageCenterData.DataListBean> dataList;
    private String userId;
    /**
     * Page numbers start at 1, and the value is raised before a load-more request, so a failed
     * request must lower it again to keep it on the last page that arrived.
     */
    private int page = 1; //第一页默认
    /**
     * Keys are the clicked list position minus one, and the value is true while that row is
     * checked; the same map is handed to the adapter after each change.
     */
    Map<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();

    //加载消息通知
    private void loadMessages() {
        LoadingDialog.showLoading(this, "加载中...");
        Map<String, String> params = AppUtils.getBaseParams();
        params.put("USER_ID", userId);
        params.put("currentPage", page + "");
        // A Handler built with no Looper argument binds to the creating thread, here the UI
        // thread, so list and dialog updates in handleMessage run there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        // Example: page 1 is loaded, a pull raises page to 2, and the request
                        // fails; page drops back to 1, so the next pull asks for page 2 again.
                        if (page > 1) {
                            page--;
                        }
                        listView.onRefreshComplete();
                        LoadingDialog.dismissLoading();
                        break;
                    case 1:
                        messageData = (MessageCenterData) msg.obj;
                        if (messageData.getStatus().equals("200")) {
                            // Page 1 creates and binds the adapter the first time, and later
                            // page-1 loads refill the same list object in place so the existing
                            // adapter keeps working on it.
                            if (1 == page) {
                                if (dataList == null) {
                                    dataList = messageData.getDataList();
                                    adapter = new MessageEditAdapter(MessageEditAcvity.this, dataList);
                                    adapter.setCheckedItems(selectedMap);
                                    listView.setAdapter(adapter);
                                } else {
                                    //接受第一页的数据,删掉原有的数据
                                    dataList.clear();
                                    dataList.addAll(messageData.getDataList());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // Later pages are appended, e.g. 10 rows from page 1 plus 10 from page
                            // 2 leave 20 rows.
                            if (page > 1) {
                                dataList.addAll(messageData.getDataList());
                                adapter.setMessages(dataList);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-200 status empties the list; dataList is still null if page 1
                            // never succeeded, and then there is nothing to clear.
                            if (dataList != null) {
                                dataList.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Called on both the what 1 and the what 2 paths so the pull indicator is
                        // released whatever the outcome.
                        listView.onRefreshComplete();
                        LoadingDialog.dismissLoading();
                        break;
                }
            }
        };
        //封装请求参数
        RequestBody body = httpClient.buildFormBody(params);
        //封装请求对象
        Request request = new Request.Builder()
                .url("http://admin.shop.example/mobile/noticeList")
                .post(body)
                .build();
        //执行请求
        httpClient.dispatch(request, 3, new HandlerCallback(handler, MessageCenterData.class));
    }

    private void deleteSelected() {
        LoadingDialog.showLoading(this, "处理中...");
        Map<String, String> params = AppUtils.getBaseParams();
        params.put("USER_ID", userId);
        List<String> notices = adapter.getSelectedNoticeIds();
        String notice = null;
        // With nothing selected the user is prompted, the loading dialog just shown is closed, and
        // no request is sent.
        if (notices == null || notices.isEmpty()) {
            AppUtils.showToast("选择删除的通知...");
            LoadingDialog.dismissLoading();
            return;
        } else {
            // Joins the ids without a trailing comma: for ids a, b, c the value goes "a", then
            // "a,b", then "a,b,c".
            for(String noticeString:notices){
                if(notice != null){
                    noticeString = notice+","+noticeString;
                }
                notice = noticeString;
            }
        }
        notice.substring(notice.length()-1);
        params.put("NOTICE_ID",notice);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommenResult commenResult;
                switch (msg.what) {
                    case 2:
                        LoadingDialog.dismissLoading();
                        break;
                    case 1:
                        commenResult = (CommenResult) msg.obj;
                        if (commenResult.getStatus().equals("200")){
                            AppUtils.showToast(commenResult.getInfo());
                            // On success the local selection map, the adapter's select-all flag
                            // and its id list are all cleared, and page returns to 1 so the reload
                            // takes the first-page branch and replaces the rows.
                            selectedMap.clear();
                            adapter.setSelectAll(false);
                            adapter.getSelectedNoticeIds().clear();
                            page = 1;
                            loadMessages();
                        }else {
                            AppUtils.showToast(commenResult.getInfo());
                        }
                        LoadingDialog.dismissLoading();
                        break;
                }
            }
        };
        //封装请求参数
        RequestBody body = httpClient.buildFormBody(params);
        //封装请求对象
        Request request = new Request.Builder()
                .url("http://admin.shop.example/mobile/delNotice")
                .post(body)
                .build();
        //执行请求
        httpClient.dispatch(request, 3, new HandlerCallback(handler, CommenResult.class));
    }

    private void initViews() {
        titleView = (DefineTitleText) findViewById(R.id.title);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        deleteButton = (Button) findViewById(R.id.del);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_editor);
        httpClient = new HttpClient.Builder(this).build();
        initViews();

        // The left title text acts as cancel; the right text becomes the select-all button.
        titleView.setTitle("消息编辑", "取消");
        titleView.rightText.setText("全选");
        titleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter is only created once page 1 has loaded with status "200", so result 1 is
                // only set after that.
                if (adapter != null) {
                    setResult(1);
                }
                finish();
            }
        });
        titleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // Select-all only sets the adapter's flag; a later row click clears it again
                    // so single toggles take over.
                    adapter.setSelectAll(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        userId = SharedPrefs.getLoginInfo(this).get("UsersId");
        // Only a pull at the bottom end triggers the listener, which is used for loading the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A next page is fetched only while page is below the server's total, e.g. on page
                // 3 of 3 the user is told loading is done and the indicator is released;
                // messageData is null until the first reply.
                if (messageData != null && page < messageData.getTotalPage()) {
                    page++;
                    loadMessages();
                } else {
                    AppUtils.showToast("数据加载完成...");
                    refreshView.onRefreshComplete();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectAll(false);
                // Toggle: a missing or false entry becomes true, a true entry becomes false.
                if (selectedMap.containsKey(position-1) && selectedMap.get(position-1)) {
                    selectedMap.put(position-1, false);
                } else {
                    selectedMap.put(position-1, true);
                }
                adapter.setCheckedItems(selectedMap);
                adapter.notifyDataSetChanged();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSelected();
            }
        });
        //初始化数据
        loadMessages();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held back key act only once; unlike the cancel text, this
        // path sets result 1 even if nothing has loaded.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(1);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
