/*
 * Supplies the image tiles for one shop: each tile, from the top_img_bottom_bus_txt layout, shows
 * an image fetched by Glide above its title text. The image list is held by reference and can be
 * swapped with setImgs. getView recycles tiles through an ImageViewHolder kept in the view tag, so
 * only the first bind of a view inflates it and looks up its children.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.BusinessShowData;

import java.util.List;

public class BusinessImageAdapter extends BaseAdapter {

    private Context context;
    private List<BusinessShowData.DataListBean.ImgListBean> imgs;
    private ImageViewHolder holder;

    public BusinessImageAdapter(Context context, List<BusinessShowData.DataListBean.ImgListBean> imgs) {
        this.context = context;
        this.imgs = imgs;
    }

    /**
     * Only replaces the reference; nothing is redrawn until the grid lays out again or
     * notifyDataSetChanged is called.
     */
    public void setImgs(List<BusinessShowData.DataListBean.ImgListBean> imgs){
        this.imgs = imgs;
    }

    @Override
    public int getCount() {
        return imgs.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.top_img_bottom_bus_txt, null);
            holder = new ImageViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        // The stored image path is appended to a fixed host prefix, and the launcher icon shows
        // while the image loads. DiskCacheStrategy.ALL keeps both the download and its resized
        // copy on disk, so scrolling back does not fetch again.
        Glide.with(context).load("http://img.snackshop.example/" + imgs.get(position).getImg())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.imageView);
        holder.titleView.setText(imgs.get(position).getTitle());

        return convertView;
    }

    public class ImageViewHolder{

        public final View itemView;
        public final ImageView imageView;
        public final TextView titleView;

        public ImageViewHolder(View itemView) {
            this.imageView = (ImageView) itemView.findViewById(R.id.img);
            this.titleView = (TextView) itemView.findViewById(R.id.txt);

            this.itemView  = itemView;
        }
    }
}
