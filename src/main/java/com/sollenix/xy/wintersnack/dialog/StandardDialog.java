/*
 * Lets the user pick one spec of a product from a grid. The first spec starts selected. Each tap
 * replaces the single entry in checkedMap, redraws the grid, shows that spec's price, and records
 * its getProductstandId value, price and title. The caller reads the choice through the getters
 * from inside the listener it attaches to the add button. setAddListener works only after the
 * dialog has been shown, because addBtn is found in onCreate. The standards list must not be
 * empty, since onCreate reads item 0.
 */
package com.sollenix.xy.wintersnack.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.adapter.StandardAdapter;
import com.sollenix.xy.wintersnack.bean.MainData;
import com.sollenix.xy.wintersnack.view.MyGridView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardDialog extends Dialog {
    private List<MainData.DataListBean.ProdListBean.StandListBean> standards;
    private Context context;
    private TextView standard;
    private MyGridView content;
    private TextView priceTv;

    private StandardAdapter adapter;
    private String title;
    private String productId;
    private Button addBtn;
    private Float price;

    /**
     * Maps a grid position to checked. It holds exactly one entry and is passed to the adapter
     * after every change.
     */
    Map<Integer, Boolean> checkedMap = new HashMap<>();

    public StandardDialog(Context context, List<MainData.DataListBean.ProdListBean.StandListBean> standards) {
        super(context, R.style.WhiteDialog);
        this.context = context;
        this.standards = standards;
    }

    private void bindViews() {
        standard = (TextView) findViewById(R.id.standard);
        content = (MyGridView) findViewById(R.id.content);
        priceTv = (TextView) findViewById(R.id.price);
        addBtn = (Button) findViewById(R.id.add);


    }

    /**
     * getPrice, getTitle and getProductId report the currently selected spec, which is the first
     * one until a tap.
     */
    public Float getPrice() {
        return price;
    }

    public void setAddListener(View.OnClickListener listener) {
        addBtn.setOnClickListener(listener);
    }

    public String getTitle() {
        return title;
    }

    public String getProductId() {

        return productId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standard_dialog);

        bindViews();
        adapter = new StandardAdapter(context, standards);
        checkedMap.put(0, true);
        adapter.setCheckedMap(checkedMap);
        content.setAdapter(adapter);
        // The first spec's values are read here so the getters have an answer even if the user
        // never taps.
        productId = standards.get(0).getProductstandId();
        price = new BigDecimal(standards.get(0).getPrice()).floatValue();
        title = standards.get(0).getTitle();
        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                productId = standards.get(position).getProductstandId();
                // Clearing first keeps the selection single: tapping position 2 after position 0
                // leaves only {2=true}.
                checkedMap.clear();
                checkedMap.put(position, true);
                adapter.setCheckedMap(checkedMap);
                adapter.notifyDataSetChanged();
                // The label and the stored price come from the same getPrice value; the stored one
                // is converted through BigDecimal to a Float.
                priceTv.setText("￥" + standards.get(position).getPrice() + "");
                price = new BigDecimal(standards.get(position).getPrice()).floatValue();
                title = standards.get(position).getTitle();

            }
        });

        priceTv.setText("￥" + standards.get(0).getPrice() + "");
    }
}
