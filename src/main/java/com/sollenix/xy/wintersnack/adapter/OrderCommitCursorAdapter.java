/*
 * Lists the items of an order being submitted, reading each row from a database cursor by column
 * index into name, shop, count and price fields. It uses the same row layout and holder shape as
 * OrderCommitAdapter. It differs in taking the name from column 2 and the shop from column 3,
 * where that adapter joins columns 5 and 6 and uses column 1. Views are recycled through a holder
 * stored in each row's tag.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.OrderDetailData;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;

import java.util.List;

public class OrderCommitCursorAdapter extends BaseAdapter {
    private Context context;
    private Cursor cursor;
    private List<OrderDetailData.ProListBean> proList;

    private OrderCommitCursorHolder holder;
    private CartDatabaseHelper itemHelper;


    public OrderCommitCursorAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public int getCount() {
        // The row count equals the cursor's and is logged at info level under the tag "dbg" on
        // each call.
        if (cursor != null) {
            Log.i("dbg", cursor.getCount() + "");
            return cursor.getCount();
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_comit, null);
            holder = new OrderCommitCursorHolder(convertView);
            itemHelper = new CartDatabaseHelper(context);
            convertView.setTag(holder);
        } else {
            holder = (OrderCommitCursorHolder) convertView.getTag();
        }

        if (cursor != null) {
            // moveToPosition returns false past the last row, and then no text is set, so a
            // recycled view keeps its earlier values. Example: a count of "2" shows as "*2" and a
            // price of "9.9" as "￥9.9".
            if (cursor.moveToPosition(position)) {
                holder.countView.setText("*" + cursor.getString(4));
                holder.priceView.setText("￥" + cursor.getString(7));
                holder.goodNameView.setText(cursor.getString(2));
                holder.shopNameView.setText(cursor.getString(3));
            }
        }
        if (proList != null) {
            holder.countView.setText("*" + proList.get(position).getNum());
            holder.priceView.setText("￥" + proList.get(position).getPrice());
            holder.goodNameView.setText(proList.get(position).getProductTitle());
            holder.shopNameView.setText(proList.get(position).getTargetName());

        }
        return convertView;
    }

    public class OrderCommitCursorHolder {
        public final View rootView;
        public final TextView goodNameView;
        public final TextView shopNameView;
        public final TextView countView;
        public final TextView priceView;

        public OrderCommitCursorHolder(View rootView) {
            this.goodNameView = (TextView) rootView.findViewById(R.id.good_name);
            this.shopNameView = (TextView) rootView.findViewById(R.id.shop_name);
            this.countView = (TextView) rootView.findViewById(R.id.count);
            this.priceView = (TextView) rootView.findViewById(R.id.price);
            this.rootView = rootView;
        }
    }
}
