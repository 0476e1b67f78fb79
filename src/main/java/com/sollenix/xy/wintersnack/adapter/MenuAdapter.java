/*
 * Binds a list of menu entries to check-box rows for a ListView, labelling each box with the
 * entry's name. A position-keyed map decides which rows appear checked, and the owner can replace
 * it through setCheckedItems. The adapter only reads that map, so after changing it the owner
 * calls notifyDataSetChanged for the rows to redraw.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.MainData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuAdapter extends BaseAdapter {
    private Context context;
    private List<MainData.DataListBean> items;
    /**
     * Starts empty, so every row draws unchecked until a map is supplied.
     */
    private Map<Integer, Boolean> checkedItems = new HashMap<>();


    /**
     * Reassigned on every getView call, so it holds only the holder of the row bound most
     * recently.
     */
    private MenuHolder holder;


    public MenuAdapter(Context context, List<MainData.DataListBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setCheckedItems(Map<Integer, Boolean> checkedItems) {
        this.checkedItems = checkedItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, then cached with its holder in the view's tag so recycled
            // rows skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, null);
            holder = new MenuHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();
        }

        // Only the presence of the key counts, so a position mapped to false still draws checked.
        // Both branches set the box because a recycled view may arrive checked from another row.
        if (checkedItems.containsKey(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setText(items.get(position).getName());


        return convertView;
    }

    public class MenuHolder {
        public final View rootView;
        public final CheckBox checkBox;

        public MenuHolder(View rootView) {
            this.checkBox = (CheckBox) rootView.findViewById(R.id.ck_content);
            this.rootView = rootView;
        }
    }
}
