/*
 * Order confirmation screen that takes an order's detail from the launching intent, lists its
 * goods and prices, asks the server for pre-order data (saved address and red-packet amount), and
 * then posts the order. onCreate builds the goods JSON, the default date and time slot, and every
 * listener before it calls requestPreOrder. The reply to that request fills preOrderData and
 * addressId. submitOrder reads those fields together with goodsJson, timeSlot and the date text.
 * Address changes and pre-order reloads arrive through onActivityResult, and a successful submit
 * moves on to the payment screen with the returned order's number and price.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.OrderCommitAdapter;
import com.sollenix.xy.wintersnack.bean.AddressManagerData;
import com.sollenix.xy.wintersnack.bean.OrderComitData;
import com.sollenix.xy.wintersnack.bean.OrderDetailData;
import com.sollenix.xy.wintersnack.bean.OrderInfor;
import com.sollenix.xy.wintersnack.bean.OrderResult;
import com.sollenix.xy.wintersnack.bean.SelectorGoods;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.dialog.TimeSelectorDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.AppContext;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.DateUtil;
import com.sollenix.xy.wintersnack.util.DialogHelper;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitle;
import com.sollenix.xy.wintersnack.view.MyListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class OrderComitNotherAcitivity extends BaseActivity{
    DefineTitle titleBar;
    TextView    nameView;
    TextView    phoneView;
    TextView    addressView;
    TextView    timeView;
    MyListView     goodsList;
    CheckBox    redPacketCheck;
    RadioGroup timeGroup;
    private RadioButton timeOneRadio;
    private RadioButton timeTwoRadio;
    TextView                 sumPriceView;
    private TextView                 countPriceView;
    private TextView                 sendPriceView;
    private Button                   commitButton;
    private TableRow dateSelectorRow;
    private RelativeLayout           addressLayout;
    private HttpClient httpRequester;

    /**
     * These three values are sent as form fields. addressId starts unset and is filled either by
     * the pre-order reply or by an address picked in onActivityResult, and submitOrder refuses to
     * post while it is empty.
     */
    private String           countyId;
    private String           timeSlot;
    private String addressId;

    /**
     * dateList is built once in onCreate and supplies both the default date text and the choices
     * in the date dialog. orderDetail comes from the intent and supplies goods and prices.
     * preOrderData stays null until the first pre-order reply, and the red-packet listener checks
     * for that.
     */
    private List<String>    dateList;
    private OrderDetailData orderDetail;
    private OrderComitData  preOrderData;

    private String userId;


    /**
     * onCreate calls this right after setContentView and before any text or listener is set,
     * because all later code dereferences these fields.
     */
    private void initViews() {
        titleBar = (DefineTitle) findViewById(R.id.title);
        nameView = (TextView) findViewById(R.id.name);
        phoneView = (TextView) findViewById(R.id.phone);
        addressView = (TextView) findViewById(R.id.address);
        timeView = (TextView) findViewById(R.id.time);
        goodsList = (MyListView) findViewById(R.id.list);
        redPacketCheck = (CheckBox) findViewById(R.id.red_packge);
        timeGroup = (RadioGroup) findViewById(R.id.g_times);
        timeOneRadio = (RadioButton) findViewById(R.id.i_time);
        timeTwoRadio = (RadioButton) findViewById(R.id.i_time1);
        sumPriceView = (TextView) findViewById(R.id.sum_price);
        countPriceView = (TextView) findViewById(R.id.count_price);
        sendPriceView = (TextView) findViewById(R.id.send_price);
        commitButton = (Button) findViewById(R.id.commit);
        dateSelectorRow = (TableRow) findViewById(R.id.date_selector);
        addressLayout = (RelativeLayout) findViewById(R.id.set_address);
    }


    /**
     * Posts USER_ID and COUNTY_ID to the preOrder endpoint, then fills the address rows and the
     * red-packet label from the reply. With no stored user id it closes the loading dialog it just
     * opened, sends nothing and opens the login screen.
     */
    private void requestPreOrder() {
        LoadingDialog.showLoading(this, "加载中...");
        Map<String, String> map = AppUtils.getBaseParams();
        if (TextUtils.isEmpty(userId)) {
            LoadingDialog.dismissLoading();
            ActivityNavigator.navigateTo(this, LoginAcivity.class, (String) null);
        } else {
            map.put("USER_ID", userId);
            map.put("COUNTY_ID", countyId);
            // The Handler is created on the calling main thread, so handleMessage runs there and
            // may touch views. Message what 1 carries the parsed OrderComitData; what 2 only
            // closes the loading dialog.
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            preOrderData = (OrderComitData) msg.obj;
                            // Views change only for status "200". isIs() gates the address part,
                            // so when it is false the address rows and addressId keep their
                            // previous values, while the red-packet text is still updated.
                            if (preOrderData.getStatus().equals("200")) {
                                if (preOrderData.isIs()) {
                                    nameView.setText(preOrderData.getAddressList().getLinkman());
                                    phoneView.setText(preOrderData.getAddressList().getMobile());
                                    addressView.setText(preOrderData.getAddressList().getAddress());

                                    addressId=preOrderData.getAddressList().getUseraddressId();
                                }

                                redPacketCheck.setText("是否使用您的红包红包金额为￥" + preOrderData.getMoney());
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
                    .url("http://admin.shop.example/mobile/preOrder")
                    .post(body).build();
            httpRequester.dispatchTyped(request, 3, new HandlerCallback(mHandler, OrderComitData.class));
        }
    }

    /**
     * Checks run in order: user id (else the login screen opens), then address id, then the date
     * text. Each failed check toasts or navigates and returns without a request. The loading
     * dialog is shown only once all checks pass, so no early return leaves it open.
     */
    private void submitOrder() {
        Map<String, String> map = AppUtils.getBaseParams();
        if (TextUtils.isEmpty(userId)) {
            ActivityNavigator.navigateTo(this, LoginAcivity.class, (String) null);
        } else {
            if (TextUtils.isEmpty(addressId)) {
                AppUtils.showToast("请设置地址...");
            } else {
                map.put("COUNTY_ID", countyId);
                map.put("USER_ID", userId);
                map.put("USERADDRESS_ID", addressId);
                map.put("JSON", goodsJson);
                map.put("TIMES", timeSlot);
                if(TextUtils.isEmpty(timeView.getText().toString())){
                    AppUtils.showToast("请设置时间");
                }else {
                    map.put("DATES", timeView.getText().toString());
                    // MONEY is sent only when the box is checked and the pre-order amount is
                    // non-zero. For example, checked with money 5.0 adds MONEY=5.0, while money
                    // 0.0 omits the field even if the box is checked.
                    if (redPacketCheck.isChecked()&&0.0!=preOrderData.getMoney()) {
                        map.put("MONEY", preOrderData.getMoney() + "");
                    }
                    // PRICE and COST are the intent's original values, not the red-packet-reduced
                    // total shown in sumPriceView.
                    map.put("PRICE", orderDetail.getOrder().getPrice() + "");
                    map.put("COST", orderDetail.getOrder().getCost() + "");
                    Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1:
                                    OrderResult result = (OrderResult) msg.obj;
                                    // On status "200" the returned order's number, price, name and
                                    // title are packed into an OrderInfor for the payment screen.
                                    // The server's info text is toasted in both branches.
                                    if (result.getStatus().equals("200")) {
                                        OrderInfor infor = new OrderInfor();
                                        infor.setOrderNum(result.getOrder().getOrdernum());
                                        infor.setPrice(result.getOrder().getPrice() + "");
                                        infor.setProductDes(result.getOrder().getName());
                                        infor.setProductName(result.getOrder().getTitle());
                                        ActivityNavigator.navigateTo(OrderComitNotherAcitivity.this, SelectPayAcitivity.class, infor);
                                        AppUtils.showToast(result.getInfo());
                                    } else {
                                        AppUtils.showToast(result.getInfo());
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
                            .url("http://admin.shop.example/mobile/addOrder")
                            .post(body).build();
                    LoadingDialog.showLoading(this, "加载中...");
                    httpRequester.dispatchTyped(request, 3, new HandlerCallback(mHandler, OrderResult.class));
                }

            }
        }
    }
    /**
     * Holds the JSON array of the goods being ordered. It is built once in onCreate and sent
     * unchanged by submitOrder as the JSON field.
     */
    private String                goodsJson;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two result codes are checked independently and requestCode is ignored. Code 1
        // reloads the whole pre-order. Code 2 applies the address carried in the "address" extra
        // directly, without a request, so data must hold that extra.
        if (1 == resultCode) {
            requestPreOrder();
        }
        if (2 == resultCode) {
            //地址改变
            AddressManagerData.DataListBean dataListBean = data.getParcelableExtra("address");
            nameView.setText(dataListBean.getLinkman());
            phoneView.setText(dataListBean.getMobile());
            addressView.setText(dataListBean.getAddress());
            addressId = dataListBean.getUseraddressId();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comit);

        httpRequester = new HttpClient.Builder(this).build();
        initViews();
        titleBar.setTitle("订单提交", null);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        orderDetail = getIntent().getParcelableExtra("a");

        OrderCommitAdapter adapter = new OrderCommitAdapter(this, null);
        adapter.setProList(orderDetail.getProList());
        goodsList.setAdapter(adapter);

        // Each product row becomes a SelectorGoods carrying its stand name, its quantity as a
        // string, its stand id and its product id. Gson then serialises the list into goodsJson.
        List<SelectorGoods> productList = new ArrayList<>();
        for (OrderDetailData.ProListBean detailBean : orderDetail.getProList()) {
            SelectorGoods goods = new SelectorGoods();
            goods.setStandName(detailBean.getStandName());
            goods.setNum("" + detailBean.getNum());
            goods.setStandid(detailBean.getStandId());
            goods.setId(detailBean.getProductId());
            productList.add(goods);
        }
        goodsJson = new Gson().toJson(productList);
        // The total is price plus delivery cost; for example, 20.0 + 3.0 shows "￥23.0". This
        // unreduced figure is what the red-packet listener restores when the box is unchecked.
        float sumPrice = orderDetail.getOrder().getPrice() + orderDetail.getOrder().getCost();
        sumPriceView.setText("￥" + sumPrice);
        // Both ids must be read here, before requestPreOrder below sends them.
        userId = SharedPrefs.getLoginInfo(this).get("UsersId");
        countyId = SharedPrefs.getCountyInfo(this).get("COUNTY_ID");
        Calendar calendar = Calendar.getInstance();
        // Compares the time of day, in minutes since midnight, with 20*60+30 = 1230. At 20:30
        // exactly, 1230 <= 1230 picks the list built with first argument 0; at 20:31, 1231 picks
        // the list built with 1.
        if (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE) <= 20 * 60 + 30) {
            dateList = DateUtil.getDateList(0, 7, null);
        } else {
            dateList = DateUtil.getDateList(1, 7, null);
        }
        // The first entry is the default date, so a user who never opens the dialog submits
        // dateList.get(0) as DATES.
        timeView.setText(dateList.get(0));
        // The default matches the i_time text, so submitOrder sends it even if the radio group is
        // never touched. A checked id other than the two handled leaves timeSlot unchanged.
        timeSlot = "6.00 到 6.30";
        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.i_time:
                        timeSlot = "6.00 到 6.30";
                        break;
                    case R.id.i_time1:
                        timeSlot = "6.30 到 7.00";
                        break;
                }
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOrder();
            }
        });
        dateSelectorRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before DialogHelper.setupWindow adjusts it. Confirm closes
                // it and copies the chosen item into timeView, which submitOrder later sends as
                // DATES.
                final TimeSelectorDialog dialog = new TimeSelectorDialog(OrderComitNotherAcitivity.this, dateList);
                dialog.show();
                DialogHelper.setupWindow(dialog);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        timeView.setText(dialog.getItme());
                    }
                });
            }
        });
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.navigateTo(OrderComitNotherAcitivity.this, AddressManagerActivity.class, (String) null);
            }
        });

        redPacketCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // no red packet to use before the pre-order reply
                if (preOrderData == null) {
                    compoundButton.setChecked(false);
                    return;
                }
                if(isChecked){
                    // With the box checked, the shown total drops by the red-packet amount: 20.0 +
                    // 3.0 − 5.0 = 18.0. That value is rounded half-up to two places through
                    // BigDecimal and prints as "￥18.0", because floatValue drops trailing zeros.
                    double realMoney=orderDetail.getOrder().getPrice()+orderDetail.getOrder().getCost()-preOrderData.getMoney();
                    sumPriceView.setText("￥"+new BigDecimal(realMoney).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                }else {
                    float sumPrice = orderDetail.getOrder().getPrice() + orderDetail.getOrder().getCost();
                    sumPriceView.setText("￥"+new BigDecimal(sumPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                }

                redPacketCheck.setChecked(isChecked);
            }
        });
        // countPriceView shows the same price-plus-cost sum as sumPriceView's starting value,
        // rounded to two places, while sendPriceView shows the cost alone.
        float sumPay = orderDetail.getOrder().getPrice() + orderDetail.getOrder().getCost();
        countPriceView.setText("￥"+new BigDecimal(sumPay).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        sendPriceView.setText("￥" + orderDetail.getOrder().getCost());

        // The pre-order request goes out last, once every view and listener is ready for its
        // reply, and the activity then adds itself to AppContext.activityStack.
        requestPreOrder();
        AppContext.activityStack.add(this);
    }
}
