/*
 * Checkout screen for the cart of the current county. It reads the cart's items, total and
 * shipping fee from the local cart database, shows them, and lets the user pick an address, a
 * delivery date, a half-hour slot and whether to spend a red packet before posting the order.
 * onCreate checks the minimum total and wires the views, then loadPreOrder fetches the default
 * address and red packet amount into orderData. submitOrder builds the order from the shared
 * fields userId, countyId, addressId, deliveryTimes and orderJson. onActivityResult feeds login
 * and address choices back into those same fields, and server replies reach the UI through
 * Handlers created on the main thread.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Intent;
import android.database.Cursor;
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

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.OrderCommitAdapter;
import com.sollenix.xy.wintersnack.adapter.OrderCommitCursorAdapter;
import com.sollenix.xy.wintersnack.bean.AddressManagerData;
import com.sollenix.xy.wintersnack.bean.OrderComitData;
import com.sollenix.xy.wintersnack.bean.OrderInfor;
import com.sollenix.xy.wintersnack.bean.OrderResult;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;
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
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Fields from titleBar to sumPriceView are filled by bindViews, so they are null until onCreate
 * has called it.
 */
public class OrderComitAcitivity extends BaseActivity {

    DefineTitle titleBar;
    TextView nameView;
    TextView phoneView;
    TextView addressView;
    RelativeLayout addressLayout;
    TextView timeView;
    TableRow dateRow;
    RadioButton timeRadio;
    RadioButton timeRadio1;
    RadioGroup timeGroup;
    MyListView productList;
    MyListView extraList;
    TextView sendPriceView;
    TextView countPriceView;
    CheckBox redPacketCheck;
    TextView sumPriceView;

    private HttpClient httpClient;
    private OrderCommitAdapter productAdapter;
    private OrderCommitCursorAdapter extraAdapter;
    private List<String> dateList;
    /**
     * Slot string posted as TIMES; it starts as the slot of the pre-checked timeRadio and follows
     * the radio group.
     */
    private String deliveryTimes;
    private String countyId;
    /**
     * Both cursors are opened only when the cart passes the minimum check in onCreate, and are
     * closed in onDestroy.
     */
    private Cursor productCursor;
    private Cursor extraCursor;
    /**
     * Comes either from the pre-order reply or from an address picked in AddressManagerActivity,
     * whichever arrived last; submitOrder refuses to post while it is empty.
     */
    private String addressId;
    private String userId;
    /**
     * Cart contents serialized once in onCreate and sent unchanged as JSON, so cart edits made
     * after opening this screen are not included.
     */
    private String orderJson;
    private CartDatabaseHelper cartHelper;

    private Button commitButton;
    /**
     * Null until the first pre-order reply arrives; the red packet checkbox and submitOrder read
     * its money amount.
     */
    private OrderComitData orderData;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: logged in or addresses changed, reload; 2: an address was picked
        if (1 == resultCode) {
            userId = SharedPrefs.getLoginInfo(this).get("UsersId");
            loadPreOrder();
        }
        if (2 == resultCode) {
            // The picked address replaces whatever the pre-order reply filled in, including
            // addressId, which submitOrder posts.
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
        httpClient = new HttpClient.Builder(this).build();
        bindViews();
        titleBar.setTitle("订单提交", null);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cartHelper = new CartDatabaseHelper(this);
        countyId = SharedPrefs.getCountyInfo(this).get("COUNTY_ID");
        // Any total below 5 closes the screen at once, so none of the else branch runs and the
        // cursors stay null.
        if ((0 == cartHelper.getTotalPrice(countyId)) || (cartHelper.getTotalPrice(countyId) < 5)) {
            AppUtils.showToast("不足起送价...");
            finish();
        } else {
            productCursor = cartHelper.queryStandardItems(countyId);
            extraCursor = cartHelper.queryExtraItems(countyId);
            productAdapter = new OrderCommitAdapter(this, productCursor);
            productList.setAdapter(productAdapter);
            extraAdapter = new OrderCommitCursorAdapter(this, extraCursor);
            extraList.setAdapter(extraAdapter);
            // Shipping fee is added before rounding; the BigDecimal to floatValue round trip drops
            // trailing zeros, so 12.5 shows as "￥12.5" rather than "￥12.50".
            float allPrice = (cartHelper.getTotalPrice(countyId) + cartHelper.getShippingFee(countyId));
            sumPriceView.setText("￥" + (new BigDecimal(allPrice)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
            userId = SharedPrefs.getLoginInfo(this).get("UsersId");
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // dates start tomorrow; after 20:30 they start the day after
            if (hour > 20) {
                dateList = DateUtil.getDateList(1, 7, null);
            } else if (hour == 20 && calendar.get(Calendar.MINUTE) > 30) {
                dateList = DateUtil.getDateList(1, 7, null);
            } else {
                dateList = DateUtil.getDateList(0, 7, null);
            }
            // The first date in the list is preselected, so submitOrder's empty-date check only
            // trips if the list gives an empty first entry.
            timeView.setText(dateList.get(0));
            deliveryTimes = "6:00-6:30";
            timeRadio.setChecked(true);
            timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Any other id leaves deliveryTimes as it was.
                    switch (checkedId) {
                        case R.id.i_time:
                            deliveryTimes = "6:00-6:30";
                            break;
                        case R.id.i_time1:
                            deliveryTimes = "6:30-7:00";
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

            dateRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same dateList used for the default date feeds the picker, so the picker
                    // and the preset date come from one range.
                    final TimeSelectorDialog dialog = new TimeSelectorDialog(OrderComitAcitivity.this, dateList);
                    dialog.show();
                    DialogHelper.setupWindow(dialog);
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The chosen text goes straight into timeView, which submitOrder posts
                            // as DATES.
                            timeView.setText(dialog.getItme());
                        }

                    });
                }
            });
            addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picked address comes back through onActivityResult with result code 2.
                    ActivityNavigator.navigateTo(OrderComitAcitivity.this, AddressManagerActivity.class, SharedPrefs.getCountyInfo(OrderComitAcitivity.this).get("COUNTY_ID"));
                }
            });
            redPacketCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean state) {
                    // no red packet to use before the pre-order reply
                    if (orderData == null) {
                        // Unchecking here fires this listener once more with state false;
                        // orderData is still null, so it returns again without touching prices.
                        button.setChecked(false);
                        return;
                    }
                    if (state) {
                        BigDecimal bigDecimal = new BigDecimal(orderData.getMoney());
                        bigDecimal = bigDecimal.setScale(2, RoundingMode.DOWN);
                        // The payable amount is recomputed from the database each time rather than
                        // from the displayed text.
                        double sumPrice = cartHelper.getTotalPrice(countyId) + cartHelper.getShippingFee(countyId) - orderData.getMoney();
                        // Example: total 10, fee 2, red packet 15 gives -3, so the sum shows ￥0
                        // and the label shows the ￥3.00 left over.
                        if (sumPrice <= 0) {
                            sumPriceView.setText("￥" + 0);
                            redPacketCheck.setText("是否使用您的红包红包金额为￥" + (new BigDecimal(0 - sumPrice)).setScale(2, BigDecimal.ROUND_HALF_UP));
                        } else {
                            sumPriceView.setText("￥" + (new BigDecimal(sumPrice)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                        }
                    } else {
                        // Unchecking restores the full total plus fee and the label with the whole
                        // red packet amount.
                        float sumPrice = (cartHelper.getTotalPrice(countyId) + cartHelper.getShippingFee(countyId));
                        sumPriceView.setText("￥" + (new BigDecimal(sumPrice)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                        redPacketCheck.setText("是否使用您的红包红包金额为￥" + orderData.getMoney());
                    }
                    // state already matches the box here, so CompoundButton does not call this
                    // listener again.
                    redPacketCheck.setChecked(state);
                }
            });
            sendPriceView.setText("￥" + (new BigDecimal(cartHelper.getShippingFee(countyId))).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
            float prodPrice = (cartHelper.getTotalPrice(countyId) + cartHelper.getShippingFee(countyId));
            // Shows the same total-plus-fee figure as sumPriceView until the red packet is
            // applied.
            countPriceView.setText("￥" + (new BigDecimal(prodPrice)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
            // Called before the listeners can be used, so orderData stays null until the reply
            // arrives and the checkbox stays locked until then.
            loadPreOrder();
            orderJson = cartHelper.getCartJson(countyId);
            // Registers this screen in the shared activity stack; the early-finish path above
            // never does.
            AppContext.activityStack.add(this);
        }
    }

    /**
     * Shows a loading dialog, then either redirects to login when no user is known or posts
     * USER_ID and COUNTY_ID to the pre-order endpoint. On success it fills the address fields and
     * the red packet label. Every path dismisses the dialog.
     */
    private void loadPreOrder() {
        LoadingDialog.showLoading(this, "加载中...");
        Map<String, String> params = AppUtils.getBaseParams();
        if (TextUtils.isEmpty(userId)) {
            LoadingDialog.dismissLoading();
            // The login screen is expected to come back with result code 1, which calls this
            // method again.
            ActivityNavigator.navigateTo(this, LoginAcivity.class, (String) null);
        } else {
            params.put("USER_ID", userId);
            params.put("COUNTY_ID", countyId);
            // Created on the main thread, so handleMessage can touch views directly.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 1: request succeeded, 2: request failed
                    switch (msg.what) {
                        case 1:
                            // Stored before the status check, so even a non-200 reply unlocks the
                            // red packet checkbox.
                            orderData = (OrderComitData) msg.obj;
                            if (orderData.getStatus().equals("200")) {
                                // The default address is applied only when the reply flags one;
                                // otherwise the address fields stay as they were.
                                if (orderData.isIs()) {
                                    nameView.setText(orderData.getAddressList().getLinkman());
                                    phoneView.setText(orderData.getAddressList().getMobile());
                                    addressView.setText(orderData.getAddressList().getAddress());
                                    addressId = orderData.getAddressList().getUseraddressId();
                                }
                                redPacketCheck.setText("是否使用您的红包红包金额为￥" + orderData.getMoney());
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
            Request request = new Request.Builder().url("http://admin.shop.example/mobile/preOrder").post(body).build();
            // The callback turns the response into an OrderComitData and delivers it to the
            // handler above.
            httpClient.dispatch(request, 3, new HandlerCallback(handler, OrderComitData.class));
        }
    }

    /**
     * Validates user, address and date, then posts the order with the cart snapshot, slot, price,
     * shipping fee and, if chosen, the red packet amount. The reply decides between the order
     * list, when no payment is needed, and the payment screen.
     */
    private void submitOrder() {
        Map<String, String> params = AppUtils.getBaseParams();
        if (TextUtils.isEmpty(userId)) {
            ActivityNavigator.navigateTo(this, LoginAcivity.class, (String) null);
        } else {
            params.put("COUNTY_ID", countyId);
            params.put("USER_ID", userId);
            // Each early return here happens before the loading dialog is shown, so no dialog is
            // left open.
            if (TextUtils.isEmpty(addressId)) {
                AppUtils.showToast("请设置地址...");
                return;
            }
            params.put("USERADDRESS_ID", addressId);
            params.put("JSON", orderJson);
            params.put("TIMES", deliveryTimes);
            if (TextUtils.isEmpty(timeView.getText().toString())) {
                AppUtils.showToast("请设置时间");
                return;
            }
            params.put("DATES", timeView.getText().toString());
            // The checkbox is tested first; it can only be checked once orderData is set, so
            // getMoney is never reached with orderData null.
            if (redPacketCheck.isChecked() && 0.0 != orderData.getMoney()) {
                params.put("MONEY", orderData.getMoney() + "");
            }
            // PRICE and COST are read again from the database at submit time, not from the rounded
            // text on screen.
            params.put("PRICE", cartHelper.getTotalPrice(countyId) + "");
            params.put("COST", cartHelper.getShippingFee(countyId) + "");
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 1: request succeeded, 2: request failed
                    switch (msg.what) {
                        case 1:
                            OrderResult orderResult = (OrderResult) msg.obj;
                            if (orderResult.getStatus().equals("200")) {
                                OrderInfor orderInfor = new OrderInfor();
                                orderInfor.setOrderNum(orderResult.getOrder().getOrdernum());
                                orderInfor.setPrice(orderResult.getOrder().getPrice() + "");
                                orderInfor.setProductDes(orderResult.getOrder().getName());
                                orderInfor.setProductName(orderResult.getOrder().getTitle());
                                // The cart for this county is cleared only on this path; when
                                // payment is still due the cart and this screen are kept so the
                                // user can come back.
                                if (orderResult.isIsPay()) {
                                    ActivityNavigator.navigateTo(OrderComitAcitivity.this, MyorderAcitvity.class, "1");
                                    cartHelper.deleteCartItems(null, countyId);
                                    finish();
                                } else {
                                    // The order number, price, name and title from the reply are
                                    // handed to the payment screen.
                                    ActivityNavigator.navigateTo(OrderComitAcitivity.this, SelectPayAcitivity.class, orderInfor);
                                }
                                AppUtils.showToast(orderResult.getInfo());
                            } else {
                                AppUtils.showToast(orderResult.getInfo());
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
            Request request = new Request.Builder().url("http://admin.shop.example/mobile/addOrder").post(body).build();
            // Shown only after every check has passed, just before the request goes out.
            LoadingDialog.showLoading(OrderComitAcitivity.this, "加载中...");
            httpClient.dispatch(request, 3, new HandlerCallback(handler, OrderResult.class));
        }
    }

    /**
     * View ids come from activity_order_comit; it must run after setContentView and before any
     * field above is used.
     */
    private void bindViews() {
        titleBar = (DefineTitle) findViewById(R.id.title);
        nameView = (TextView) findViewById(R.id.name);
        phoneView = (TextView) findViewById(R.id.phone);
        addressView = (TextView) findViewById(R.id.address);
        addressLayout = (RelativeLayout) findViewById(R.id.set_address);
        timeView = (TextView) findViewById(R.id.time);
        dateRow = (TableRow) findViewById(R.id.date_selector);
        timeRadio = (RadioButton) findViewById(R.id.i_time);
        timeRadio1 = (RadioButton) findViewById(R.id.i_time1);
        timeGroup = (RadioGroup) findViewById(R.id.g_times);
        productList = (MyListView) findViewById(R.id.list);
        extraList = (MyListView) findViewById(R.id.lists);
        sendPriceView = (TextView) findViewById(R.id.send_price);
        countPriceView = (TextView) findViewById(R.id.count_price);
        redPacketCheck = (CheckBox) findViewById(R.id.red_packge);
        sumPriceView = (TextView) findViewById(R.id.sum_price);
        commitButton = (Button) findViewById(R.id.commit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null productCursor means onCreate finished early and neither cursor was opened.
        if (productCursor != null) {
            productCursor.close();
            extraCursor.close();
        }
    }
}
