/*
 * Lists a product's standard options as checkboxes in the item_standerd layout, one row per
 * standard with its title as the label. Whether a box shows checked comes from a map keyed by row
 * position that the caller can replace through setCheckedMap. Rows are recycled through a holder
 * kept in the view's tag.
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

public class StandardAdapter extends BaseAdapter {

    private Context context;
    private StandardHolder holder;
    private List<MainData.DataListBean.ProdListBean.StandListBean> standards;
    /**
     * Keyed by row position; only whether a key is present is read, so an entry mapped to false
     * still shows a checked box.
     */
    private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

    public void setCheckedMap(Map<Integer, Boolean> checkedMap) {
        // The adapter keeps the caller's map itself, so later changes to it appear once the rows
        // are bound again.
        this.checkedMap = checkedMap;
    }

    public class StandardHolder {
        public final CheckBox checkBox;
        public final View root;

        public StandardHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.ck_content);
            root = view;
        }
    }

    public StandardAdapter(Context context, List<MainData.DataListBean.ProdListBean.StandListBean> standards) {
        this.context = context;
        this.standards = standards;
    }

    @Override
    public int getCount() {
        return standards.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_standerd, null);
            holder = new StandardHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StandardHolder) convertView.getTag();
        }
        // Checked state is set both ways on every bind because a recycled view keeps the previous
        // row's state.
        if (checkedMap.containsKey(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // Example: with keys {0, 2} in the map, rows 0 and 2 show checked and row 1 unchecked,
        // each labeled with its standard's title.
        holder.checkBox.setText(standards.get(position).getTitle());
        return convertView;
    }
}
