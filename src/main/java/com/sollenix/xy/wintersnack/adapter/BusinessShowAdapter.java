/*
 * Lists shops, with each row from item_business_show showing the shop's title, its address and a
 * grid of that shop's images. getView reuses row views through a ShopViewHolder kept in the view
 * tag. It then builds a fresh BusinessImageAdapter from the shop's image list and hands it to the
 * row's MyGridView, so the grid inside a recycled row is pointed at the shop now in that row.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.BusinessShowData;
import com.sollenix.xy.wintersnack.view.MyGridView;

import java.util.List;

public class BusinessShowAdapter extends BaseAdapter {

    List<BusinessShowData.DataListBean> shops;
    private Context context;
    private ShopViewHolder holder;
    /**
     * Holds only the adapter made by the most recent getView call; each grid keeps its own
     * reference to the adapter it was given.
     */
    private BusinessImageAdapter imgAdapter;

    public BusinessShowAdapter(Context context, List<BusinessShowData.DataListBean> shops) {

        this.context = context;
        this.shops = shops;
    }

    @Override
    public int getCount() {
        return shops.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_business_show, null);
            holder = new ShopViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ShopViewHolder) convertView.getTag();
        }
        // Title and address are rewritten on every bind because the holder may come from a row
        // that showed another shop.
        holder.shopNameView.setText(shops.get(position).getTitle());
        holder.addressView.setText(shops.get(position).getAddress());
        // Each row gets its own adapter, so the grid reads this shop's images.
        imgAdapter = new BusinessImageAdapter(context, shops.get(position).getImgList());
        holder.imgGrid.setAdapter(imgAdapter);
        return convertView;
    }

    public class ShopViewHolder{
        public final View itemView;
        public final TextView shopNameView;
        public final TextView addressView;
        public final MyGridView imgGrid;

        public ShopViewHolder(View itemView) {
            this.shopNameView = (TextView) itemView.findViewById(R.id.shop_name);
            this.addressView = (TextView) itemView.findViewById(R.id.address);
            this.imgGrid = (MyGridView) itemView.findViewById(R.id.imgs);

            this.itemView = itemView;
        }
    }
}
