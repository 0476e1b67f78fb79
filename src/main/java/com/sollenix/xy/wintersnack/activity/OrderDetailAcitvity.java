/*
 * Order detail screen that loads one order by the id in the intent's "a" extra and the stored user
 * id. It fills the goods list and the price, red-packet, delivery time, address, order number and
 * courier rows from the reply. The parsed OrderDetailData is kept in orderDetail. The pay button
 * hands it to OrderComitNotherAcitivity, which reads the product list and prices in its own
 * onCreate.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.RequestBody;
import okhttp3.Request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.OrderCommitAdapter;
import com.sollenix.xy.wintersnack.bean.OrderDetailData;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitle;
import com.sollenix.xy.wintersnack.view.MyListView;

import java.math.BigDecimal;
import java.util.Map;

public class OrderDetailAcitvity extends BaseActivity {
    DefineTitle titleBar;
    MyListView  goodsListView;
    TextView    sendPriceView;
    TextView    countPriceView;
    TextView    paymentPriceView;
    TextView    sendTimeView;
    TextView    addressView;
    TextView    sendPersonView;
    TextView    orderNumView;
    TextView    orderTimeView;
    TextView    redPacketView;
    Button      payNowButton;
    private HttpClient httpRequester;

    private String           orderListId;
    private String  userId;
    private OrderDetailData orderDetail;

    /**
     * Posts USER_ID and ORDERLIST_ID to the orderDetail endpoint. The Handler, created on the main
     * thread, receives the parsed OrderDetailData with what 1 and only closes the loading dialog
     * with what 2.
     */
    private void loadOrderDetail() {
        LoadingDialog.showLoading(this, "加载中...");
        Map<String, String> map = AppUtils.getBaseParams();
        map.put("USER_ID", userId);
        map.put("ORDERLIST_ID", orderListId);
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // orderDetail is assigned before the status check, so a non-"200" reply
                        // still replaces it and becomes what the pay button forwards. The views
                        // change only on "200".
                        orderDetail = (OrderDetailData) msg.obj;
                        if (orderDetail.getStatus().equals("200")) {
                            OrderCommitAdapter adapter = new OrderCommitAdapter(OrderDetailAcitvity.this, null);
                            adapter.setProList(orderDetail.getProList());
                            goodsListView.setAdapter(adapter);

                            sendPriceView.setText("￥" + orderDetail.getOrder().getCost());

                            // The total is price plus delivery cost, and the amount due also
                            // subtracts the red-packet money: for example, 20.0 + 3.0 − 5.0 =
                            // 18.0. Each figure is rounded half-up to two places with BigDecimal
                            // before display.
                            float countPrice = orderDetail.getOrder().getPrice() + orderDetail.getOrder().getCost();
                            countPriceView.setText("￥" + new BigDecimal(countPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                            redPacketView.setText("您使用了红包￥" + orderDetail.getOrder().getMoney());
                            float paymentPrice = orderDetail.getOrder().getPrice() + orderDetail.getOrder().getCost() - orderDetail.getOrder().getMoney();
                            paymentPriceView.setText("需付￥" + new BigDecimal(paymentPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());

                            // The delivery day and time slot are separated by two tabs. The
                            // address row shows name and mobile on the first line and the address
                            // on the second.
                            sendTimeView.setText(orderDetail.getOrder().getDays() + "\t\t" + orderDetail.getOrder().getTimes());

                            addressView.setText(orderDetail.getUserAddress().getName() + "\t" + orderDetail.getUserAddress().getMobile() + "\n" + orderDetail.getUserAddress().getAddress());

                            orderNumView.setText("订单编号：" + orderDetail.getOrder().getOrdernum());

                            orderTimeView.setText("下单时间：" + orderDetail.getOrder().getCreatetime());

                            sendPersonView.setText(orderDetail.getOrder().getLogisticalName() + "\t\t\t\t" + orderDetail.getOrder().getLogisticalMobile());
                        }
                        LoadingDialog.dismissLoading();
                        break;
                    case 2:
                        LoadingDialog.dismissLoading();
                        break;
                }
            }
        };
        RequestBody body = httpRequester.buildFormBody(map);
        Request request = new Request.Builder()
                .url("http://admin.shop.example/mobile/orderDetail")
                .post(body).build();
        httpRequester.dispatchTyped(request, 3, new HandlerCallback(mHandler, OrderDetailData.class));
    }

    private void initViews() {
        titleBar = (DefineTitle) findViewById(R.id.title);
        goodsListView = (MyListView) findViewById(R.id.list);
        sendPriceView = (TextView) findViewById(R.id.send_price);
        countPriceView = (TextView) findViewById(R.id.count_price);
        paymentPriceView = (TextView) findViewById(R.id.pay_price);
        sendTimeView = (TextView) findViewById(R.id.send_time);
        addressView = (TextView) findViewById(R.id.address);
        sendPersonView = (TextView) findViewById(R.id.send_person);
        orderNumView = (TextView) findViewById(R.id.order_num);
        orderTimeView = (TextView) findViewById(R.id.order_time);
        redPacketView = (TextView) findViewById(R.id.red_packge);
        payNowButton = (Button) findViewById(R.id.pay_now);
    }

    /**
     * httpRequester, orderListId and userId must all be set before loadOrderDetail, which uses
     * them at once. The pay button is wired earlier, but the orderDetail it forwards is set only
     * once a reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initViews();
        titleBar.setTitle("订单详情", null);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.navigateTo(OrderDetailAcitvity.this, OrderComitNotherAcitivity.class, orderDetail);
            }
        });
        httpRequester = new HttpClient.Builder(this).build();
        orderListId = getIntent().getStringExtra("a");
        userId = SharedPrefs.getLoginInfo(this).get("UsersId");
        loadOrderDetail();
    }


}
