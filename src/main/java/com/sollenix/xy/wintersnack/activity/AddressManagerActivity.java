/*
 * Lists the user's saved addresses, deletes one by swipe, and opens the add form from the title's
 * right button. loadAddresses posts the user id, plus the stored county id unless the launch extra
 * "a" is "1", and binds a new adapter on a "200" status. deleteAddress reloads after a successful
 * delete, and onActivityResult reloads on result 1. addressData holds the last loaded response,
 * and both item taps and swipe-menu taps index into its list by position.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.RequestBody;
import okhttp3.Request;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.AddressManagerAdapter;
import com.sollenix.xy.wintersnack.bean.AddressManagerData;
import com.sollenix.xy.wintersnack.bean.CommenResult;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.DensityUtils;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitle;

import java.util.Map;

/**
 * 地址管理
 */
public class AddressManagerActivity extends BaseActivity {
    SwipeMenuListView listView;
    DefineTitle title;
    /**
     * Replaced on every load and null before the first one. Positions index into its list because
     * the adapter is built from that same list in the load handler.
     */
    private AddressManagerData addressData;
    private HttpClient httpClient;
    /**
     * Launch extra "a". A value of "1" shows all addresses and opens the edit form on tap. Any
     * other value, including none, filters by county and returns the tapped address to the caller.
     */
    private String fromMode;

    private void findViews() {
        title = (DefineTitle) findViewById(R.id.title);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
    }

    private void deleteAddress(String id) {
        Map map = AppUtils.getBaseParams();
        map.put("USER_ID", SharedPrefs.getLoginInfo(this).get("UsersId"));
        map.put("USERADDRESS_ID", id);
        // On a "200" status the list is reloaded so the removed row disappears; any other status
        // only shows the server's info text.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        CommenResult result = (CommenResult) msg.obj;

                        if (result.getStatus().equals("200")) {
                            loadAddresses();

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
        LoadingDialog.showLoading(this, "加载中...");

        RequestBody formBody = httpClient.buildFormBody(map);
        Request request = new Request.Builder()
                .url("http://admin.shop.example/mobile/delAddress")
                .post(formBody)
                .build();

        httpClient.dispatch(request, 3, new HandlerCallback(mHandler, CommenResult.class));

    }

    private void loadAddresses() {

        Map map = AppUtils.getBaseParams();
        map.put("USER_ID", SharedPrefs.getLoginInfo(this).get("UsersId"));
        // The county filter is added in every mode except "1", including when the extra is
        // missing.
        if (TextUtils.isEmpty(fromMode) || !"1".equals(fromMode)) {
            map.put("COUNTY_ID", SharedPrefs.getCountyInfo(this).get("COUNTY_ID"));
        }
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Stored before the status check, so it always holds the latest response.
                        addressData = (AddressManagerData) msg.obj;

                        if (addressData.getStatus().equals("200")) {
                            // A new adapter is built on each successful load instead of updating
                            // the old one; a non-200 status leaves the previous list on screen.
                            AddressManagerAdapter adapter = new AddressManagerAdapter(AddressManagerActivity.this, addressData.getDataList());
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
        LoadingDialog.showLoading(this, "加载中...");

        RequestBody formBody = httpClient.buildFormBody(map);
        Request request = new Request.Builder()
                .url("http://admin.shop.example/mobile/userAddList")
                .post(formBody)
                .build();

        httpClient.dispatch(request, 3, new HandlerCallback(mHandler, AddressManagerData.class));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 is what AddAddressActivity sets after a successful save, so returning from the
        // form with a saved address refreshes the list.
        if (1 == resultCode) {
            loadAddresses();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addredd_manager_listview);
        httpClient = new HttpClient.Builder(this).build();

        findViews();

        title.setTitle("收货地址", null);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressManagerActivity.this.finish();
            }
        });
        title.setLeftRightImages(R.mipmap.back, R.mipmap.add);
        title.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No address is passed, so AddAddressActivity starts in add mode.
                ActivityNavigator.navigateTo(AddressManagerActivity.this, AddAddressActivity.class, (String) null);
            }
        });
        title.showRightButton();
        fromMode = getIntent().getStringExtra("a");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In mode "1" the tapped entry goes to the form for editing. Otherwise it goes
                // back to the caller under the extra "address" with result code 2, which
                // AreaSelectorActivity also uses for its forwarded result.
                if (fromMode != null && "1".equals(fromMode)) {
                    ActivityNavigator.navigateTo(AddressManagerActivity.this, AddAddressActivity.class, addressData.getDataList().get(position));
                } else {
                    Intent data = new Intent();
                    data.putExtra("address", addressData.getDataList().get(position));
                    setResult(2, data);
                    AddressManagerActivity.this.finish();
                }
            }
        });
        // Every row gets one red delete item 90dp wide, so that item is always menu index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {


            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(

                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,

                        0x3F, 0x25)));
                deleteItem.setWidth(DensityUtils.dp2px(AddressManagerActivity.this, 90));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitle("删除");
                menu.addMenuItem(deleteItem);

            }


        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Index 0 is the only item the creator adds; its row position selects the
                        // USERADDRESS_ID to delete.
                        deleteAddress(addressData.getDataList().get(position).getUseraddressId());
                }
                return false;
            }

        });
        SharedPrefs.getCommunityInfo(this);

        // First load; later loads come only from deletes and from result 1.
        loadAddresses();
    }
}
