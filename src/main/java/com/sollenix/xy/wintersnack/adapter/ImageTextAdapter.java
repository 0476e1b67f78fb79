/*
 * Fills a grid or list with cells showing an image over a text label, using the top_img_bottom_txt
 * layout. The labels array sets the cell count, and the image resource at the same index is loaded
 * with Glide into each cell. Views are recycled through a holder kept in the view's tag.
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

public class ImageTextAdapter extends BaseAdapter{
    /**
     * Indexed in step with labels, so it must be at least as long as labels or getView throws for
     * the last positions.
     */
    private int[] imageIds;
    private String[] labels;
    private ImageTextHolder holder;
    private Context context;

    public class ImageTextHolder {
        public final ImageView image;
        public final TextView text;
        public final View root;

        public ImageTextHolder(View view) {
            image = (ImageView) view.findViewById(R.id.img);
            text = (TextView) view.findViewById(R.id.txt);
            root = view;
        }
    }

    public ImageTextAdapter(Context context, String[] labels, int[] imageIds) {
        this.context = context;
        this.labels = labels;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        // Counts labels only; a longer imageIds array simply has entries that are never shown.
        return labels.length;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.top_img_bottom_txt, null);
            holder = new ImageTextHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ImageTextHolder) convertView.getTag();
        }
        // The resource id is loaded into the recycled ImageView on every bind, showing the
        // launcher icon until it is ready, with Glide's disk caching set to ALL.
        Glide.with(context).load(imageIds[position]).placeholder(R.mipmap.ic_launcher).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
        holder.text.setText(labels[position]);
        return convertView;
    }
}
