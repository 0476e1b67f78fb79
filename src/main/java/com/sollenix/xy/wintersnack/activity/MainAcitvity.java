/*
 * Shows a two-pane catalogue for the stored county: a category list on the left, that category's
 * products on the right, and a cart summary bar below. onCreate reads login, community and county
 * data from SharedPrefs and builds the cart database helper. It then calls loadProductData, whose
 * Handler fills both adapters from the server reply, and after that bindListeners wires clicks and
 * pulls. The menu click and both pull handlers share currentIndex, selectedMap and productList,
 * and each switches category the same way: mark one index, refill productList, retitle. Results
 * from other screens re-read login or community data and may reload products.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.RequestBody;
import okhttp3.Request;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.GoodsAdapter;
import com.sollenix.xy.wintersnack.adapter.MenuAdapter;
import com.sollenix.xy.wintersnack.bean.MainData;
import com.sollenix.xy.wintersnack.bean.SelectorComunityData;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;
import com.sollenix.xy.wintersnack.dialog.CartDialog;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.dialog.MoreInfoDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.DialogHelper;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.HomeTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainAcitvity extends BaseActivity implements View.OnClickListener {
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * falls outside the exit window.
     */
    private long lastBackPressTime;
    /**
     * Maps category index to checked flag for MenuAdapter; every selection path clears it and puts
     * a single entry, so one category is marked at a time.
     */
    private HashMap<Integer, Boolean> selectedMap;
    /**
     * Read from the stored county info; when empty, loadProductData opens the area selector
     * instead of sending a request.
     */
    private String countyId;
    private HttpClient httpClient;

    HomeTitle homeTitle;
    TextView priceDes;
    TextView timeDes;
    Button morInforButton;
    Button shopShowButton;

    Toolbar toolbar;
    AppBarLayout appBarLayout;

    PullToRefreshListView menuList;
    TextView nameMenu;

    PullToRefreshListView goodList;

    CoordinatorLayout mainContent;

    ImageView shopCardIcon;
    TextView countView;
    TextView priceView;
    TextView desView;
    RelativeLayout goShopCard;
    Button clearingButton;


    // 菜单适配器
    private MenuAdapter menuAdapter;
    // 产品数据
    private MainData mainData;
    // 产品数据适配器
    private GoodsAdapter productAdapter;
    // 用户id
    private String usersId;
    /**
     * Backing list handed to GoodsAdapter; category switches clear and refill this same list
     * instead of assigning a new one, then call notifyDataSetChanged.
     */
    private List<MainData.DataListBean.ProdListBean> productList = new ArrayList<>();
    /**
     * Index into mainData's category list for the category on screen; the pull handlers keep it
     * between 0 and size - 1.
     */
    private int currentIndex = 0;
    /**
     * Window for the double back press exit, in milliseconds.
     */
    private long exitIntervalMillis = 2000;
    /**
     * Cart store queried per county; its totals fill the summary bar when products load, and it is
     * passed to GoodsAdapter.
     */
    private CartDatabaseHelper cartCalculator;

    /**
     * 绑定事件
     */
    private void bindListeners() {
        // Wires the category list, the product list pulls, the location icon and the four buttons;
        // it reads the view fields, so it must run after initViews.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 清除所有选中,然后将选中的item添加到map中
                selectedMap.clear();
                // The clicked position is one higher than the category index, so position - 1 is
                // used throughout; e.g. tapping position 3 shows category 2 and sets currentIndex
                // to 2.
                selectedMap.put(position - 1, true);
                menuAdapter.setCheckedItems(selectedMap);
                menuAdapter.notifyDataSetChanged();

                // 刷新右侧,显示当前选中的商品
                productList.clear();
                productList.addAll(mainData.getDataList().get(position - 1).getProdList());
                productAdapter.notifyDataSetChanged();

                nameMenu.setText(mainData.getDataList().get(position - 1).getName());
                currentIndex = position - 1;
                toolbar.setTitle(mainData.getDataList().get(currentIndex).getName());
            }
        });

        // 设置上下拉刷新,上拉刷新分类判断
        goodList.setMode(PullToRefreshBase.Mode.BOTH);
        // With both pull directions on, pulling down on the products moves to the previous
        // category and pulling up moves to the next, keeping the left-hand selection in step.
        goodList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i("lsy", "onPullDownToRefresh");
                // At the first category nothing changes, but onRefreshComplete still runs so the
                // pull indicator closes.
                if (currentIndex > 0) {
                    currentIndex -= 1;
                    selectedMap.clear();
                    selectedMap.put(currentIndex, true);
                    menuAdapter.setCheckedItems(selectedMap);
                    menuAdapter.notifyDataSetChanged();

                    // 刷新右侧,显示当前选中的商品
                    productList.clear();
                    productList.addAll(mainData.getDataList().get(currentIndex).getProdList());
                    productAdapter.notifyDataSetChanged();
                    productAdapter.setHttpClient(httpClient);

                    nameMenu.setText(mainData.getDataList().get(currentIndex).getName());
                    toolbar.setTitle(mainData.getDataList().get(currentIndex).getName());
                }
                refreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i("lsy", "onPullUpToRefresh");
                // Moves on only while a later category exists; e.g. with 4 categories at index 2
                // it shows index 3, and at index 3 the else branch keeps currentIndex at 3.
                if (mainData != null && currentIndex < mainData.getDataList().size() - 1) {
                    currentIndex += 1;
                    selectedMap.clear();
                    selectedMap.put(currentIndex, true);
                    menuAdapter.setCheckedItems(selectedMap);
                    menuAdapter.notifyDataSetChanged();

                    // 刷新右侧,显示当前选中的商品
                    productList.clear();
                    productList.addAll(mainData.getDataList().get(currentIndex).getProdList());
                    productAdapter.notifyDataSetChanged();

                    nameMenu.setText(mainData.getDataList().get(currentIndex).getName());
                    toolbar.setTitle(mainData.getDataList().get(currentIndex).getName());
                } else if (mainData != null) {
                    currentIndex = mainData.getDataList().size() - 1;
                }
                refreshView.onRefreshComplete();
            }
        });

        // 定位
        homeTitle.setLocationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.navigateTo(MainAcitvity.this, AreaSelectorActivity.class, (String) null);
            }
        });

        goShopCard.setOnClickListener(this);
        clearingButton.setOnClickListener(this);
        morInforButton.setOnClickListener(this);
        shopShowButton.setOnClickListener(this);
    }


    /**
     * 加载商品数据,设置菜单和产品数据的数据源
     */
    private void loadProductData() {
        // Without a county there is nothing to request, so the user is sent to pick an area
        // instead.
        if (TextUtils.isEmpty(countyId)) {
            // 没有定位到数据
            ActivityNavigator.navigateTo(this, AreaSelectorActivity.class, (String) null);
        } else {

            // Base request parameters plus COUNTY_ID are posted as a form body; the loading dialog
            // shown here is closed by the Handler for both reply kinds it handles.
            Map<String, String> map = AppUtils.getBaseParams();
            map.put("COUNTY_ID", countyId);
            LoadingDialog.showLoading(this, "加载中...");
            // Created on the calling thread, so the reply is handled on that thread's looper; what
            // 1 carries the parsed MainData in obj, while what 2 only closes the dialog.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {

                        case 1:
                            MainData data = (MainData) msg.obj;
                            // The adapters are rebuilt only for status "200" with a non-empty
                            // list. Any other reply leaves the screen (and mainData) as it was.
                            if (data.getStatus().equals("200")) {
                                if (data.getDataList() != null && data.getDataList().size() > 0) {
                                    // Accepting new data resets to the first category and rebuilds
                                    // both adapters, since the reply may hold a different category
                                    // list.
                                    mainData = data;
                                    currentIndex = 0;
                                    selectedMap.clear();
                                    selectedMap.put(0, true);
                                    menuAdapter = new MenuAdapter(MainAcitvity.this, mainData.getDataList());
                                    menuAdapter.setCheckedItems(selectedMap);
                                    menuList.setAdapter(menuAdapter);

                                    productList.clear();
                                    productList.addAll(mainData.getDataList().get(0).getProdList());
                                    productAdapter = new GoodsAdapter(MainAcitvity.this, productList);
                                    productAdapter.setCartDb(cartCalculator);
                                    productAdapter.setTotalCountView(countView);
                                    // Summary bar values come from the cart database for this
                                    // county before the adapter takes the views, so earlier cart
                                    // contents show at once.
                                    countView.setText("" + cartCalculator.getTotalCount(countyId));
                                    priceView.setText("￥" + cartCalculator.getTotalPrice(countyId));
                                    desView.setText("另需费用" + cartCalculator.getShippingFee(countyId) + "元");
                                    productAdapter.setTotalPriceView(priceView);
                                    productAdapter.setExtraFeeView(desView);
                                    productAdapter.setCountyId(countyId);
                                    goodList.setAdapter(productAdapter);
                                    nameMenu.setText(mainData.getDataList().get(0).getName());
                                    toolbar.setTitle(mainData.getDataList().get(0).getName());
                                }
                            }
                            LoadingDialog.dismissLoading();
                            break;
                        case 2:
                            LoadingDialog.dismissLoading();
                            break;
                    }
                }
            };
            RequestBody body = httpClient.buildFormBody(map);
            Request request = new Request.Builder()
                    .url("http://admin.shop.example/mobile/productList")
                    .post(body)
                    .build();
            httpClient.dispatch(request, 3, new HandlerCallback(handler, MainData.class));
        }
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        // Looks up every view field from activity_main; onCreate must call it after setContentView
        // and before any field is used.
        homeTitle = (HomeTitle) findViewById(R.id.title);
        priceDes = (TextView) findViewById(R.id.price_des);
        timeDes = (TextView) findViewById(R.id.time_des);
        morInforButton = (Button) findViewById(R.id.morinfor);
        shopShowButton = (Button) findViewById(R.id.shop_show);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        menuList = (PullToRefreshListView) findViewById(R.id.menu_list);
        nameMenu = (TextView) findViewById(R.id.name_menu);
        goodList = (PullToRefreshListView) findViewById(R.id.good_list);
        mainContent = (CoordinatorLayout) findViewById(R.id.main_content);
        shopCardIcon = (ImageView) findViewById(R.id.shopcard);
        countView = (TextView) findViewById(R.id.count);
        priceView = (TextView) findViewById(R.id.price);
        desView = (TextView) findViewById(R.id.des);
        goShopCard = (RelativeLayout) findViewById(R.id.go_shopcard);
        clearingButton = (Button) findViewById(R.id.to_clearing);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode 1 is treated as a return from login: the avatar URL and usersId are re-read
        // from the stored login info.
        if (1 == resultCode) {
            // 从登录界面返回的,显示用户头像
            Map<String, String> loginInfo = SharedPrefs.getLoginInfo(MainAcitvity.this);
            homeTitle.setIcons("http://img.shop.example/" + loginInfo.get("Icon"), R.mipmap.notice);
            usersId = loginInfo.get("UsersId");
        }

        // resultCode 2 carries the chosen community as a parcelable extra; when present it is
        // saved, countyId is re-read from stored county info and products reload, otherwise the
        // previous area stays and a toast says so.
        if (2 == resultCode) {
            // 选择社区,调转过来的页面
            SelectorComunityData.DataListBean dataListBean = data.getParcelableExtra("community");
            if (dataListBean != null) {
                SharedPrefs.saveCommunity(MainAcitvity.this, dataListBean);
                homeTitle.setTitle(dataListBean.getTitle(), null);
                countyId = SharedPrefs.getCountyInfo(this).get("COUNTY_ID");
                loadProductData();
            } else {
                AppUtils.showToast("暂无您选择的小区,系统定位在上次设置的区域...");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.morinfor:
                MoreInfoDialog moreInfoDialog = new MoreInfoDialog(MainAcitvity.this);
                moreInfoDialog.show();
                break;
            case R.id.shop_show:
                // 跳转到店家展示页面
                ActivityNavigator.navigateTo(this, BusinessShowAcitvity.class, (String) null);
                break;
            case R.id.go_shopcard:
                // The cart dialog gets the same three summary views that GoodsAdapter holds, plus
                // the current countyId.
                CartDialog cartDialog = new CartDialog(MainAcitvity.this);
                cartDialog.setTotalCountView(countView);
                cartDialog.setTotalPriceView(priceView);
                cartDialog.setFeeView(desView);
                cartDialog.setShopId(countyId);
                cartDialog.show();
                DialogHelper.setupWindow(cartDialog);
                break;
            case R.id.to_clearing:

                // Checkout needs a user id; this reads the field as last set, without re-reading
                // stored login info as the title icon listeners do.
                if (TextUtils.isEmpty(usersId)) {
                    ActivityNavigator.navigateTo(this, LoginAcivity.class, (String) null);
                    return;
                } else {
                    ActivityNavigator.navigateTo(this, OrderComitAcitivity.class, (String) null);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Built before loadProductData, which uses it to send the request.
        httpClient = new HttpClient.Builder(this).build();

        initViews();

        homeTitle.setTitle("小棉袄", null);
        homeTitle.setIcons(R.mipmap.ic_launcher, R.mipmap.notice);
        homeTitle.refresh();

        // The user and message icons re-read UsersId on every tap, so a login made elsewhere is
        // seen without restarting this screen.
        usersId = SharedPrefs.getLoginInfo(MainAcitvity.this).get("UsersId");
        homeTitle.setUserClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usersId = SharedPrefs.getLoginInfo(MainAcitvity.this).get("UsersId");
                if (TextUtils.isEmpty(usersId)) {
                    ActivityNavigator.navigateTo(MainAcitvity.this, LoginAcivity.class, (String) null);
                } else {
                    ActivityNavigator.navigateTo(MainAcitvity.this, PersonCenterAcitvity.class, (String) null);
                }
            }
        });
        homeTitle.setMessageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usersId = SharedPrefs.getLoginInfo(MainAcitvity.this).get("UsersId");
                if (TextUtils.isEmpty(usersId)) {
                    ActivityNavigator.navigateTo(MainAcitvity.this, LoginAcivity.class, (String) null);
                } else {
                    ActivityNavigator.navigateTo(MainAcitvity.this, MessageCenterAcvity.class, (Parcelable) null);
                }
            }
        });


        // Created before loadProductData and bindListeners, which both clear and refill it; index
        // 0 starts marked.
        selectedMap = new HashMap<Integer, Boolean>();
        selectedMap.put(0, true);

        Map<String, String> communityMap = SharedPrefs.getCommunityInfo(MainAcitvity.this);
        countyId = SharedPrefs.getCountyInfo(this).get("COUNTY_ID");

        // 若果检索到定位数据,设置homeTitle
        if (communityMap != null && communityMap.size() > 0) {

            homeTitle.setTitle(communityMap.get("Title"), null);
            homeTitle.setIcons(null, R.mipmap.notice);
            homeTitle.refresh();
        }

        // Must exist before loadProductData, whose handler reads cart totals from it.
        cartCalculator = new CartDatabaseHelper(this);

        // 判断用户头像url是否为空
        String userImageUrl = SharedPrefs.getLoginInfo(this).get("Icon");
        if (!TextUtils.isEmpty(userImageUrl)) {
            // 不为空,则显示用户头像
            homeTitle.setIcons("http://img.shop.example/" + userImageUrl, R.mipmap.notice);
        }

        // The request is asynchronous, so the adapters that the listeners bound next rely on are
        // set only when the reply arrives.
        loadProductData();
        bindListeners();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 获得按键事件
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTimeMillis = System.currentTimeMillis();
            // Exits when two back presses fall within exitIntervalMillis: e.g. a press at 10000 ms
            // shows the toast and stores 10000, then a press at 11500 ms gives 1500 < 2000 and
            // exits, while one at 13000 ms would toast again.
            if (currentTimeMillis - lastBackPressTime >= exitIntervalMillis) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTimeMillis;
            } else {
                AppUtils.exitApp(this);
            }
            // The back press is consumed in both branches, so the default back handling never
            // runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
