/*
 * Shows one user's orders for a single order state as a list that pages in more results when
 * pulled at the bottom. The state comes in through the fragment arguments. onCreateView sets up
 * the HTTP client, the user id and the list view. onActivityCreated then loads page 1. Each load
 * posts the user, state and page number, and the reply comes back to a Handler. On success that
 * Handler either replaces the list (page 1) or appends to it (later pages). currentPage, orders,
 * adapter and orderData are shared between the refresh listener and the Handler.
 */
package com.sollenix.xy.wintersnack.order;

import okhttp3.RequestBody;
import okhttp3.Request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.OrderAdapter;
import com.sollenix.xy.wintersnack.activity.LoginAcivity;
import com.sollenix.xy.wintersnack.bean.MyOrderData;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.SharedPrefs;

import java.util.List;
import java.util.Map;

/*订单二级界面*/
public class OrderFragmentFactory  extends Fragment  {
    private HttpClient httpClient;
    private String userId,state;
    private List<MyOrderData.DataListBean> orders;
    private OrderAdapter adapter;
    /**
     * Page to request next. Page 1 means replace the list, while higher pages append to it.
     */
    private int currentPage = 1;
    private PullToRefreshListView listView;
    /**
     * The state is stored under "STATEPRAM", the key onCreate reads back, so it is still there
     * when the system re-creates the fragment.
     */
    public static OrderFragmentFactory newInstance(String state) {
        OrderFragmentFactory instance=new OrderFragmentFactory();
        Bundle args = new Bundle();
        args.putString("STATEPRAM", state);
        instance.setArguments(args);
        return instance;
    }
    /**
     * Last reply received. It stays null until the first response arrives, and its total page
     * count limits paging in onRefresh.
     */
    private MyOrderData orderData;
    private void loadOrders() {
        LoadingDialog.showLoading(getActivity(), "加载中...");
        Map<String , String> params= AppUtils.getBaseParams();
        // The loading dialog is already showing, so it must be dismissed before leaving for the
        // login screen without sending a request.
        if (TextUtils.isEmpty(userId)) {
            LoadingDialog.dismissLoading();
            ActivityNavigator.navigateTo(getActivity(), LoginAcivity.class, (String) null);
            return;
        }
        params.put("USER_ID", userId);
        params.put("STATE", state);
        params.put("currentPage",""+currentPage );
        // A no-argument Handler binds to the calling thread's Looper, so replies are handled on
        // the thread that called loadOrders.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                         orderData = (MyOrderData) msg.obj;
                        // A status other than "200" leaves the list unchanged and steps a later
                        // page back, so the next pull asks for it again; the loading dialog is
                        // still dismissed.
                        if (!orderData.getStatus().equals("200") && currentPage > 1) {
                            currentPage--;
                        }
                        if (orderData.getStatus().equals("200")) {
                            // The first load adopts the response's list itself. Later page-1
                            // reloads clear and refill that same list, then build a fresh adapter
                            // around it.
                            if (currentPage == 1) {
                                if (orders == null) {
                                    orders =orderData.getDataList();
                                } else {
                                    orders.clear();
                                    orders.addAll(orderData.getDataList());
                                }
                                adapter = new OrderAdapter(getActivity(), orders);
                                adapter.setHttpClient(httpClient);
                                adapter.setUserId(userId);
                              listView.setAdapter(adapter);
                            } else if (currentPage > 1) {
                                orders.addAll(orderData.getDataList());
                                adapter.notifyDataSetChanged();
                            }
                        }
                        LoadingDialog.dismissLoading();
                        break;
                    // Treated as a failed request. For example, a failed page 3 steps back to 2,
                    // so the next pull asks for page 3 again.
                    case 2:
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        LoadingDialog.dismissLoading();
                        break;
                    default:
                        break;
                }
            }
        };
        RequestBody requestBody = httpClient.buildFormBody(params);
        Request request = new Request.Builder().url("https://admin.shop.example/mobile/orderlist").post(requestBody).build();
        // The callback receives the handler and MyOrderData.class, and the handler gets the result
        // as msg.obj.
        httpClient.dispatchTyped(request, 3, new HandlerCallback(handler, MyOrderData.class));
    }

    private void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView has set httpClient, userId and listView, which loadOrders
        // needs. MyorderAcitvity calls it again when the tab is shown: a reload starts at page 1.
        currentPage = 1;
        loadOrders();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, state stays null, and that null is what loadOrders sends as STATE.
        if (getArguments() != null) {
            state = getArguments().getString("STATEPRAM");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view= inflater.inflate(R.layout.refrshlistview,container,false);
        httpClient = new HttpClient.Builder(this.getActivity()).build();
        // The user id is read from the saved login info. If it is empty, loadOrders sends the user
        // to login instead of requesting.
        userId = SharedPrefs.getLoginInfo(getActivity()).get("UsersId");
        bindViews(view);
        // Only a pull at the bottom of the list fires onRefresh, so the pull works purely as "load
        // more".
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With totalPage 3, a pull at page 2 requests page 3, while a pull at page 3 only
                // shows the toast. Before any reply arrives, orderData is null and a pull also
                // only toasts.
                if (orderData != null && currentPage < orderData.getTotalPage()) {
                    currentPage++;
                    loadOrders();
                } else {
                    AppUtils.showToast("数据加载完成...");
                }
                // The pull indicator is closed right away, before the request returns; the loading
                // dialog covers the wait.
                refreshView.onRefreshComplete();//Call this when your refresh is done.
            }
        });
        return view;
    }


}
