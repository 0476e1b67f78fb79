/*
 * Shows one shop's cart as a dialog, with a list of spec items and a list of plain items, each
 * filled from a cursor returned by CartDatabaseHelper. Below the lists it shows the count, the
 * total price and the shipping fee. The caller must set the shop id before the dialog is first
 * shown, and set the three outside views (total price, count, fee) before any button is tapped.
 * onCreate queries with the shop id, and every button handler writes to those views. Each button
 * re-reads the totals from the database into both the dialog's views and the outside views, then
 * dismisses. Clear first empties the shop's cart, and checkout opens either the login screen or
 * the order screen.
 */
package com.sollenix.xy.wintersnack.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.activity.LoginAcivity;
import com.sollenix.xy.wintersnack.activity.OrderComitAcitivity;
import com.sollenix.xy.wintersnack.adapter.CartCursorAdapter;
import com.sollenix.xy.wintersnack.adapter.CartListAdapter;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.MyListView;

public class CartDialog extends Dialog {

    private Context context;
    private TextView total;
    private TextView clear;
    private TextView totalCount;
    private TextView totalPrice;
    /**
     * totalPriceView, totalCount and fee belong to the calling screen. They stay null until their
     * setters run, and every click handler calls setText on them.
     */
    private TextView totalPriceView;
    private MyListView standardListView;
    private MyListView listView;
    private Button toClearingBtn;
    private CartDatabaseHelper dbHelper;
    /**
     * Must be set before the dialog is first shown; onCreate and every handler query with it.
     */
    private String shopId;
    private RelativeLayout goShopCardRly;
    private TextView cartCount;
    private TextView extrFee;
    private TextView fee;
    private CartListAdapter cartListAdapter;
    private CartCursorAdapter cursorAdapter;

    public CartDialog(Context context) {
        super(context, R.style.WhiteDialog);
        this.context = context;
    }

    /**
     * total is the count inside this dialog and cartCount its "购物车(n)" header. totalCount is
     * the outside view passed to setTotalCountView.
     */
    private void bindViews() {
        total = (TextView) findViewById(R.id.count);
        cartCount = (TextView) findViewById(R.id.count_title);
        totalPrice = (TextView) findViewById(R.id.price);
        clear = (TextView) findViewById(R.id.clear);
        standardListView = (MyListView) findViewById(R.id.list_s);
        listView = (MyListView) findViewById(R.id.list);
        goShopCardRly = (RelativeLayout) findViewById(R.id.go_shopcard);
        toClearingBtn = (Button) findViewById(R.id.to_clearing);
        extrFee = (TextView) findViewById(R.id.des);


    }

    public void setTotalPriceView(TextView totalPriceView) {
        this.totalPriceView = totalPriceView;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setTotalCountView(TextView totalCountView) {
        this.totalCount = totalCountView;
    }

    public void setFeeView(TextView feeView) {
        this.fee = feeView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogshopcard);
        bindViews();
        // The helper is created here, so the database is first touched when the dialog is created.
        dbHelper = new CartDatabaseHelper(context);
        //查询所有规格商品
        Cursor cursor = dbHelper.queryStandardItems(shopId);
        // The total count is queried twice: once for the header text and once for the bare number.
        cartCount.setText("购物车(" + dbHelper.getTotalCount(shopId) + ")");
        total.setText(dbHelper.getTotalCount(shopId) + "");
        totalPrice.setText("￥" + dbHelper.getTotalPrice(shopId));
        extrFee.setText("另需费用" + dbHelper.getShippingFee(shopId) + "元");

        // The spec cursor is handed to the adapter still open; onStop closes it. Both adapters
        // receive the same summary views and shop id.
        cartListAdapter = new CartListAdapter(context, cursor);
        cartListAdapter.setTotalCount(total);
        cartListAdapter.setTotalPrice(totalPrice);
        cartListAdapter.setCartCount(cartCount);
        cartListAdapter.setShopId(shopId);
        cartListAdapter.setExtraFee(extrFee);
        standardListView.setAdapter(cartListAdapter);

        //查询所有的普通商品
        Cursor cursor1 = dbHelper.queryExtraItems(shopId);
        // Logs how many plain rows have a positive count.
        Log.i("lsy", cursor1.getCount() + "");
        cursorAdapter = new CartCursorAdapter(context, cursor1);
        cursorAdapter.setTotalPrice(totalPrice);
        cursorAdapter.setTotalCount(total);
        cursorAdapter.setShopId(shopId);
        cursorAdapter.setCartCount(cartCount);
        cursorAdapter.setExtraFee(extrFee);
        listView.setAdapter(cursorAdapter);

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties this shop's cart only, then refreshes the views from the tables.
                dbHelper.deleteCartItems(null, shopId);
                // Reading after the delete makes every view reflect the emptied cart.
                total.setText(dbHelper.getTotalCount(shopId) + "");
                totalPrice.setText("￥" + dbHelper.getTotalPrice(shopId));
                totalPriceView.setText("￥" + dbHelper.getTotalPrice(shopId));
                totalCount.setText(dbHelper.getTotalCount(shopId) + "");
                fee.setText("另需费用" + dbHelper.getShippingFee(shopId) + "元");
                extrFee.setText("另需费用" + dbHelper.getShippingFee(shopId) + "元");
                dismiss();
            }
        });

        goShopCardRly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only re-syncs the dialog and the outside views with the database,
                // then dismisses.
                total.setText(dbHelper.getTotalCount(shopId) + "");
                totalPrice.setText("￥" + dbHelper.getTotalPrice(shopId));
                totalPriceView.setText("￥" + dbHelper.getTotalPrice(shopId));
                totalCount.setText(dbHelper.getTotalCount(shopId) + "");
                fee.setText("另需费用" + dbHelper.getShippingFee(shopId) + "元");
                extrFee.setText("另需费用" + dbHelper.getShippingFee(shopId) + "元");
                dismiss();


            }
        });

        toClearingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Totals are refreshed before leaving. An empty UsersId sends the user to the
                // login screen instead of the order screen.
                String userid = SharedPrefs.getLoginInfo(context).get("UsersId");
                total.setText(dbHelper.getTotalCount(shopId) + "");
                totalPrice.setText("￥" + dbHelper.getTotalPrice(shopId));
                totalPriceView.setText("￥" + dbHelper.getTotalPrice(shopId));
                totalCount.setText(dbHelper.getTotalCount(shopId) + "");
                fee.setText("另需费用" + dbHelper.getShippingFee(shopId) + "元");
                extrFee.setText("另需费用" + dbHelper.getShippingFee(shopId) + "元");
                //判断是否登陆
                if (TextUtils.isEmpty(userid)) {
                    ActivityNavigator.navigateTo(context, LoginAcivity.class, (String) null);
                } else {
                    ActivityNavigator.navigateTo(context, OrderComitAcitivity.class, (String) null);


                }
                // The dialog is dismissed after either screen is started.
                dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // closeCursor on each adapter releases the cursor it received in onCreate; both adapters
        // are created there, before the dialog can stop.
        cartListAdapter.closeCursor();
        cursorAdapter.closeCursor();
    }
}
