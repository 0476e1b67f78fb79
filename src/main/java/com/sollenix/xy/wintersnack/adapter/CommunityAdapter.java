/*
 * Adapts a list of community beans for a list view, showing each title in the item_area row
 * layout. Rows are recycled through a CommunityHolder stored as the view's tag, and the row count
 * follows the list size.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.SelectorComunityData;

import java.util.List;

public class CommunityAdapter extends BaseAdapter {

    private List<SelectorComunityData.DataListBean> communities;
    private CommunityHolder holder;
    private Context context;


    public class CommunityHolder {
        public final TextView title;
        public final View root;

        public CommunityHolder(View view) {
            // The title lands in the view with id city, since the same item_area layout is
            // inflated as for city rows.
            title = (TextView) view.findViewById(R.id.city);
            root = view;
        }
    }

    public CommunityAdapter(Context context, List<SelectorComunityData.DataListBean> communities) {
        this.context = context;
        this.communities = communities;
    }

    @Override
    public int getCount() {
        // A null list throws here, so the adapter needs a list, possibly empty, at construction.
        return communities.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_area, null);
            holder = new CommunityHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommunityHolder) convertView.getTag();
        }
        // Each bind overwrites the title, so a recycled row never keeps the previous community's
        // text.
        holder.title.setText(communities.get(position).getTitle());
        return convertView;    }
}
