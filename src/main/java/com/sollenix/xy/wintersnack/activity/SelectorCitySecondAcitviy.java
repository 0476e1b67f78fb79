/*
 * Walks the user from provinces to cities to counties in one ListView, loading each level from the
 * server. loadAreas fetches the children of a tapped area. On success it pushes a copy of the
 * current list onto upperAreas and the tapped name onto names, then showAreas refills the shared
 * areas list. goBack pops both stacks together, so names.size() always gives the level, and a tap
 * at level 2 calls selectCounty, which saves the county and returns it to the caller.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.CityAdapter;
import com.sollenix.xy.wintersnack.bean.CityData;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择省、市、区. A county ends it with result 1, extras "COUNTY_ID" and "city" (the three names
 * joined by "\t\t").
 */
public class SelectorCitySecondAcitviy extends BaseActivity {

    DefineTitle title;
    ListView listView;

    private HttpClient httpClient;
    private CityAdapter adapter;
    // 当前显示的地区
    private List<CityData.DataListBean> areas = new ArrayList<CityData.DataListBean>();
    // 上面各级的列表和已选的名字, one entry per level: the level shown is names.size()
    private List<List<CityData.DataListBean>> upperAreas = new ArrayList<List<CityData.DataListBean>>();
    /**
     * Example: after picking province P and city C, names is [P, C], upperAreas holds the province
     * list and P's city list, and areas holds C's counties.
     */
    private List<String> names = new ArrayList<String>();

    private void findViews() {
        title = (DefineTitle) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list);
    }

    /**
     * parent null loads the provinces; otherwise the areas under parent, one level down.
     */
    private void loadAreas(final CityData.DataListBean parent) {
        LoadingDialog.showLoading(this, "加载中...");
        Map<String, String> params = AppUtils.getBaseParams();
        // An empty PARENT_ID asks for the top level; otherwise the tapped area's id selects its
        // children.
        params.put("PARENT_ID", parent == null ? "" : parent.getId());
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        CityData cityData = (CityData) msg.obj;
                        if (cityData.getStatus().equals("200")) {
                            if (parent != null) {
                                // The copy is needed because showAreas clears areas in place, and
                                // storing the list itself would leave an empty level on the stack.
                                // Pushing only on success keeps the level and both stacks
                                // unchanged when a request fails.
                                upperAreas.add(new ArrayList<CityData.DataListBean>(areas));
                                names.add(parent.getName());
                            }
                            showAreas(cityData.getDataList());
                        } else {
                            AppUtils.showToast(cityData.getInfo());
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
        Request request = new Request.Builder()
                .url("http://admin.shop.example/mobile/areas")
                .post(body)
                .build();
        httpClient.dispatch(request, 3, new HandlerCallback(handler, CityData.class));
    }

    private void showAreas(List<CityData.DataListBean> list) {
        // areas is the same list object given to CityAdapter, so it is refilled in place rather
        // than replaced, and setSelection(0) scrolls the new level to its top.
        areas.clear();
        areas.addAll(list);
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    private void selectCounty(CityData.DataListBean county) {
        // At this point names holds the province and the city, so the label is province, city and
        // county separated by two tabs each.
        String city = names.get(0) + "\t\t" + names.get(1) + "\t\t" + county.getName();
        // The county id and label are also stored in SharedPrefs, apart from the result Intent.
        SharedPrefs.saveCountyInfo(this, new String[]{county.getId(), city});
        Intent intent = new Intent();
        intent.putExtra("COUNTY_ID", county.getId());
        intent.putExtra("city", city);
        setResult(1, intent);
        finish();
    }

    // 返回上一级,省份列表时关闭
    private void goBack() {
        // At the province level there is nothing to pop, so back closes the screen without setting
        // a result.
        if (names.isEmpty()) {
            finish();
        } else {
            names.remove(names.size() - 1);
            showAreas(upperAreas.remove(upperAreas.size() - 1));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_city);
        findViews();
        httpClient = new HttpClient.Builder(this).build();
        title.setTitle("选择地区", null);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        adapter = new CityAdapter(this, areas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 0 省, 1 市, 2 区
                if (names.size() == 2) {
                    selectCounty(areas.get(position));
                } else {
                    loadAreas(areas.get(position));
                }
            }
        });
        // The first load passes null, so names stays empty and the provinces become level 0.
        loadAreas(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here and consumed; repeats of a held key go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
