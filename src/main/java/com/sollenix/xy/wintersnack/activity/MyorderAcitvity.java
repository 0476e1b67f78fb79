/*
 * Hosts three order lists in swipeable tabs: awaiting payment, awaiting receipt and completed,
 * built by OrderFragmentFactory with "0", "1" and "2". The titles and fragments lists share
 * indexes and go to a TitledFragmentAdapter. The TabLayout is then bound to the ViewPager. An
 * optional extra "a" picks the starting tab. Each page selection calls that fragment's
 * onActivityCreated(null).
 */
package com.sollenix.xy.wintersnack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.TitledFragmentAdapter;
import com.sollenix.xy.wintersnack.order.OrderFragmentFactory;
import com.sollenix.xy.wintersnack.view.DefineTitle;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MyorderAcitvity extends BaseActivity {

    DefineTitle titleBar;
    TabLayout tabLayout;
    ViewPager viewPager;

    private ArrayList<String> titles;
    private ArrayList<Fragment> fragments;

    private void initViews() {
        titleBar = (DefineTitle) findViewById(R.id.title);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        initViews();
        titleBar.setTitle("我的订单", null);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Title i labels fragment i, so both lists must stay in the same order and length.
        titles = new ArrayList<>();
        titles.add("待支付");
        titles.add("待收货");
        titles.add("已完成");
        fragments = new ArrayList<>();
        fragments.add(OrderFragmentFactory.newInstance("0"));
        fragments.add(OrderFragmentFactory.newInstance("1"));
        fragments.add(OrderFragmentFactory.newInstance("2"));
        TitledFragmentAdapter adapter = new TitledFragmentAdapter(getSupportFragmentManager(), titles, fragments);
        //设置适配器
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);//将TabLayout与ViewPager绑定在一起
        tabLayout.setTabMode(TabLayout.MODE_FIXED);//手动设置tab显示template的模式
        Intent intent = getIntent();
        String state = intent.getStringExtra("a");

        // The extra is a tab index, e.g. "1" opens the awaiting-receipt tab; it must be 0 to 2 for
        // a tab to exist. Selecting runs after the pager binding, so the pager moves to that page
        // too.
        if (state != null) {
            BigDecimal decimal = new BigDecimal(state);
            TabLayout.Tab tab = tabLayout.getTabAt(decimal.intValue());
            tab.select();
        }

        //viewpager添加pagechangelistener
        tabLayout.setTabsFromPagerAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment currentFragment = fragments.get(position);
                // Calls the fragment's onActivityCreated again with no saved state each time its
                // page becomes current, rerunning whatever that method does.
                currentFragment.onActivityCreated(null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
