/*
 * Adapts a list of city beans for a list view, inflating item_area rows and showing each city's
 * name. Views are recycled through a CityHolder stored as the view's tag, and getCount follows the
 * list's size.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.CityData;

import java.util.List;

public class CityAdapter extends BaseAdapter{
    private List<CityData.DataListBean> cities;
    /**
     * Set to the holder of whichever view is being bound and read only within that same getView
     * call.
     */
    private CityHolder holder;
    private Context context;

    public class CityHolder {
        public final TextView city;
        public final View root;

        public CityHolder(View view) {
            city = (TextView) view.findViewById(R.id.city);
            root = view;
        }
    }

    public CityAdapter(Context context, List<CityData.DataListBean> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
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
        // Recycled views already carry their holder as a tag, so only new views inflate the layout
        // and look up the TextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_area, null);
            holder = new CityHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CityHolder) convertView.getTag();
        }
        // The name is set on every bind because a recycled view still shows the previous row's
        // text.
        holder.city.setText(cities.get(position).getName());
        return convertView;
    }
}
