/*
 * Supplies one image view per product of an order. Each product's icon is loaded with Glide from a
 * fixed image host plus the path the bean gives. Views are recycled through a holder in the tag,
 * and each bind starts a new Glide load into the recycled ImageView, which replaces the load for
 * the item it showed before.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.MyOrderData;

import java.util.List;

/**
 * Horizontal strip of product icons for one order. OrderAdapter gives each row its own.
 */
public class OrderImageAdapter extends BaseAdapter {

    private Context context;
    /**
     * The strip's size follows this list, so it must be non-null when the view asks for its count.
     */
    private List<MyOrderData.DataListBean.ProListBean> proList;


    /**
     * Points only at the holder of the last bound row.
     */
    private OrderImageHolder holder;


    public OrderImageAdapter(Context context, List<MyOrderData.DataListBean.ProListBean> proList) {
        this.context = context;
        this.proList = proList;
    }

    /**
     * This does not notify the view.
     */
    public void setProList(List<MyOrderData.DataListBean.ProListBean> proList) {
        this.proList = proList;
    }

    @Override
    public int getCount() {
        return proList.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image, null);
            holder = new OrderImageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderImageHolder) convertView.getTag();
        }
        // The icon path is appended directly, so a value like "a/b.png" loads from the host root
        // plus that path. The launcher icon shows until the load finishes, and ALL caches both the
        // source and the resized image on disk.
        Glide.with(context).load("http://img.store.example/" + proList.get(position).getProductIcon()).placeholder(R.mipmap.ic_launcher).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);

        return convertView;
    }

    public class OrderImageHolder {
        public final View rootView;
        public final ImageView imageView;


        public OrderImageHolder(View rootView) {

            this.imageView = (ImageView) rootView.findViewById(R.id.img);
            this.rootView = rootView;
        }
    }
}
