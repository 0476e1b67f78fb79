/*
 * Lets the user pay one order, read from the Intent extra "a", by WeChat or Alipay. onCreate fills
 * in the order summary and a two-row PayAdapter whose single checked key lives in checkedMap, and
 * the pay button reads that key to run payByWechat or payByAlipay. The WeChat path asks the server
 * for prepay fields and hands a PayReq to the WeChat app, so this screen never sees the outcome.
 * The Alipay path signs an order string locally, runs PayTask on a worker thread and posts the raw
 * result to alipayHandler, which calls paySucceeded on success.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.Request;
import okhttp3.RequestBody;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.PayAdapter;
import com.sollenix.xy.wintersnack.sign.RsaSigner;
import com.sollenix.xy.wintersnack.bean.OrderInfor;
import com.sollenix.xy.wintersnack.bean.WXPayData;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitle;
import com.sollenix.xy.wintersnack.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择支付方式: the order (OrderInfor in extra "a") is paid by WeChat (row 0) or Alipay (row 1).
 */
public class SelectPayAcitivity extends BaseActivity {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    // 商户私钥, pkcs8 格式 (a setting: no key is kept in the code)
    private static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE_KEY";

    DefineTitle titleBar;
    TextView nameView;
    TextView desView;
    TextView priceView;
    ListView payList;
    Button payButton;

    private HttpClient httpClient;
    /**
     * Set once in onCreate from the parcelled extra "a"; both pay paths and getOrderInfo read its
     * order number, name, description and price.
     */
    private OrderInfor orderInfor;
    private PayAdapter payAdapter;
    // 选中的支付方式, one key: 0 微信, 1 支付宝
    private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
    /**
     * Read from the saved login info in onCreate and sent as USER_ID with the WeChat prepay
     * request.
     */
    private String userId;

    // 支付宝的结果, what 1 carries PayTask's answer in obj
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The field is built when the activity is constructed on the main thread with the
            // no-argument Handler constructor, so messages from the PayTask thread are handled on
            // the main thread, where toasts and navigation are allowed.
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    // Only resultStatus 9000 is treated as paid; any other value, or a missing key
                    // for which getResultValue returns null, falls to the else branch and shows
                    // the memo text.
                    if ("9000".equals(getResultValue(result, "resultStatus"))) {
                        AppUtils.showToast("支付成功");
                        paySucceeded();
                    } else {
                        AppUtils.showToast("支付未完成：" + getResultValue(result, "memo"));
                    }
                    break;
            }
        }
    };

    private void initViews() {
        titleBar = (DefineTitle) findViewById(R.id.title);
        nameView = (TextView) findViewById(R.id.name);
        desView = (TextView) findViewById(R.id.des);
        priceView = (TextView) findViewById(R.id.price);
        payList = (ListView) findViewById(R.id.list);
        payButton = (Button) findViewById(R.id.pay);
    }

    /**
     * The value of key in an Alipay result such as resultStatus={9000};memo={};result={...}.
     */
    private String getResultValue(String result, String key) {
        // Example: for key "memo" and result resultStatus={9000};memo={ok}, prefix is memo={,
        // start moves just past it, and the substring runs up to the next closing brace, giving
        // ok; an empty {} gives "".
        String prefix = key + "={";
        int start = result.indexOf(prefix);
        // An absent key gives null, which the caller handles because it calls equals on the
        // literal rather than on the returned value.
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        return result.substring(start, result.indexOf("}", start));
    }

    /**
     * Does what WXPayEntryActivity does for a paid order, then closes the checkout screens.
     */
    private void paySucceeded() {
        // Passes null and the COUNTY_ID from the saved county info to deleteCartItems, then opens
        // MyorderAcitvity with "1" before exitApp runs.
        new CartDatabaseHelper(this).deleteCartItems(null, SharedPrefs.getCountyInfo(this).get("COUNTY_ID"));
        ActivityNavigator.navigateTo(this, MyorderAcitvity.class, "1");
        AppUtils.exitApp(this);
    }

    private void payByWechat() {
        // A new API object is made and registered on every tap, and the install check comes before
        // the loading dialog, so no dialog is left open when WeChat is missing.
        final IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            AppUtils.showToast("您还没有安装微信,请选择其他支付方式");
            return;
        }
        LoadingDialog.showLoading(this, "加载中...");
        Map<String, String> params = AppUtils.getBaseParams();
        params.put("USER_ID", userId);
        params.put("ORDERNUM", orderInfor.getOrderNum());
        // Message 1 carries the parsed WXPayData and message 2 a failed request; both dismiss the
        // loading dialog, and only a status other than "200" shows the server's info text.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        WXPayData payData = (WXPayData) msg.obj;
                        if (payData.getStatus().equals("200")) {
                            // Every PayReq field, sign included, is copied one to one from the
                            // server reply; the app computes none of them.
                            PayReq req = new PayReq();
                            req.appId = payData.getAppid();
                            req.partnerId = payData.getPartnerid();
                            req.prepayId = payData.getPrepayid();
                            req.nonceStr = payData.getNoncestr();
                            req.timeStamp = payData.getTimestamp();
                            req.packageValue = payData.getPackageValue();
                            req.sign = payData.getSign();
                            // WXPayEntryActivity logs it when the order is paid
                            WXPayEntryActivity.orderNum = orderInfor.getOrderNum();
                            // A false return means the request never reached WeChat; on true this
                            // handler learns nothing more about the payment.
                            if (!api.sendReq(req)) {
                                AppUtils.showToast("微信支付调用失败");
                            }
                        } else {
                            AppUtils.showToast(payData.getInfo());
                        }
                        LoadingDialog.dismissLoading();
                        break;
                    case 2:
                        LoadingDialog.dismissLoading();
                        break;
                }
            }
        };
        // The base params plus USER_ID and ORDERNUM go out as a POST form, and HandlerCallback
        // turns the reply into WXPayData before the handler sees it.
        RequestBody body = httpClient.buildFormBody(params);
        Request request = new Request.Builder()
                .url("http://admin.shop.example/mobile/wxPrePay")
                .post(body)
                .build();
        httpClient.dispatch(request, 3, new HandlerCallback(handler, WXPayData.class));
    }

    /**
     * 支付宝订单信息
     */
    private String getOrderInfo() {
        // Each value is wrapped in double quotes and joined by &, for example
        // out_trade_no="A1"&subject="tea"&body="hot"&total_fee="12.5"; this exact string is both
        // signed and sent.
        String orderInfo = "out_trade_no=" + "\"" + orderInfor.getOrderNum() + "\"";
        orderInfo += "&subject=" + "\"" + orderInfor.getProductName() + "\"";
        orderInfo += "&body=" + "\"" + orderInfor.getProductDes() + "\"";
        orderInfo += "&total_fee=" + "\"" + orderInfor.getPrice() + "\"";
        return orderInfo;
    }

    private void payByAlipay() {
        String orderInfo = getOrderInfo();
        // without a real key the signing fails and the sign stays empty
        String sign = RsaSigner.sign(orderInfo, RSA_PRIVATE);
        try {
            // The signature is URL-encoded as UTF-8 before it is quoted into payInfo, and a null
            // result becomes an empty sign; every Java platform supports UTF-8, so the catch only
            // satisfies the checked exception.
            sign = sign == null ? "" : URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: with sign S, payInfo is the signed order string followed by
        // &sign="S"&sign_type="RSA".
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        // PayTask blocks until the user is done, so it runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result goes out as a new Message with what 1, the only case alipayHandler
                // handles.
                PayTask payTask = new PayTask(SelectPayAcitivity.this);
                String result = payTask.pay(payInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                alipayHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pay);
        initViews();
        httpClient = new HttpClient.Builder(this).build();
        userId = SharedPrefs.getLoginInfo(this).get("UsersId");
        // The extra "a" must hold a parcelled OrderInfor, because the text views below read it
        // straight away.
        orderInfor = getIntent().getParcelableExtra("a");

        titleBar.setTitle("选择支付方式", null);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameView.setText(orderInfor.getProductName());
        desView.setText(orderInfor.getProductDes());
        priceView.setText("￥" + orderInfor.getPrice());

        // Icon and label order fix the row positions, with 0 for WeChat and 1 for Alipay, matching
        // the keys checkedMap uses.
        payAdapter = new PayAdapter(this, new int[]{R.mipmap.pay_wechat, R.mipmap.pay_alipay}, "微信支付", "支付宝支付");
        // WeChat starts checked, so tapping pay without choosing pays by WeChat.
        checkedMap.put(0, true);
        payAdapter.setCheckedItems(checkedMap);
        payList.setAdapter(payAdapter);
        payList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing first keeps exactly one key in the map, so the pay button's
                // containsKey(0) test selects a single method.
                checkedMap.clear();
                checkedMap.put(position, true);
                payAdapter.notifyDataSetChanged();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any key other than 0 means Alipay; with two rows that key is 1.
                if (checkedMap.containsKey(0)) {
                    payByWechat();
                } else {
                    payByAlipay();
                }
            }
        });
    }
}
