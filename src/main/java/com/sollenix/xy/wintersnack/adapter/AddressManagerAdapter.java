/*
 * Shows a list of address entries as rows built from the item_address_manager layout, each showing
 * the entry's address, contact name and mobile number. getView inflates a row only when the list
 * gives it no view to recycle. It keeps the row's three TextViews in an AddressViewHolder stored
 * as the view's tag, and on reuse reads the holder back instead of searching the view tree again.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.AddressManagerData;

import java.util.List;

public class AddressManagerAdapter extends BaseAdapter {

    private Context context;
    private AddressViewHolder holder;
    /**
     * The caller's list itself is stored, not a copy; getCount reads its size, so a null list
     * fails on the first layout pass.
     */
    private List<AddressManagerData.DataListBean> addresses;

    public AddressManagerAdapter(Context context, List<AddressManagerData.DataListBean> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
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
           convertView = LayoutInflater.from(context).inflate(R.layout.item_address_manager, null);
            holder = new AddressViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        // Every field is set on each bind, so a recycled row never keeps text from the entry it
        // showed before.
        holder.addressView.setText(addresses.get(position).getAddress());
        holder.nameView.setText(addresses.get(position).getLinkman());
        holder.phoneView.setText(addresses.get(position).getMobile());
        return convertView;
    }

    public class AddressViewHolder{

        public final View itemView;
        public final TextView nameView;
        public final TextView phoneView;
        public final TextView addressView;

        public AddressViewHolder(View itemView) {
            this.nameView = (TextView) itemView.findViewById(R.id.name);
            this.phoneView = (TextView) itemView.findViewById(R.id.phone);
            this.addressView = (TextView) itemView.findViewById(R.id.address);
            this.itemView = itemView;
        }


    }
}
