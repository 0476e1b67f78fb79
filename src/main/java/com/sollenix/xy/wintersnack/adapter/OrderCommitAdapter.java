/*
 * Lists the goods of an order being submitted, one row per item with name, shop, count and price.
 * Rows come either from a database cursor passed to the constructor or from a product bean list
 * set through setProList. When a cursor is present it sets the row count. The bean list, when also
 * set, is written after the cursor values and so replaces them on screen.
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

public class OrderCommitAdapter extends BaseAdapter {
    private Context context;
    /**
     * When non-null, rows are read from this cursor by column index; the adapter does not close
     * it.
     */
    private Cursor cursor;
    private List<OrderDetailData.ProListBean> proList;

    private OrderCommitHolder holder;
    private CartDatabaseHelper itemHelper;


    public OrderCommitAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    public void setProList(List<OrderDetailData.ProListBean> proList) {
        this.proList = proList;
    }

    @Override
    public int getCount() {
        // A non-null cursor wins. Otherwise proList must have been set, or this call fails.
        if (cursor != null) {
            // Logs the row count at info level under the tag "dbg" each time the list asks for it.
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
            holder = new OrderCommitHolder(convertView);
            itemHelper = new CartDatabaseHelper(context);
            convertView.setTag(holder);
        } else {
            holder = (OrderCommitHolder) convertView.getTag();
        }

        if (cursor != null) {
            // Column 4 is shown after "*" as the count and column 7 after "￥" as the price.
            // Columns 5 and 6 are joined by two tabs as the name, and column 1 is the shop. A row
            // the cursor cannot reach keeps the recycled view's old text.
            if (cursor.moveToPosition(position)) {
                holder.countView.setText("*" + cursor.getString(4));
                holder.priceView.setText("￥" + cursor.getString(7));
                holder.goodNameView.setText(cursor.getString(5) + "\t\t" + cursor.getString(6));
                holder.shopNameView.setText(cursor.getString(1));
            }
        }
        // Checked after the cursor, so when both sources are set the row shows these bean values.
        if (proList != null) {
            holder.countView.setText("*" + proList.get(position).getNum());
            holder.priceView.setText("￥" + proList.get(position).getPrice());
            holder.goodNameView.setText(proList.get(position).getProductTitle());
            holder.shopNameView.setText(proList.get(position).getTargetName());

        }
        return convertView;
    }

    public class OrderCommitHolder {
        public final View rootView;
        public final TextView goodNameView;
        public final TextView shopNameView;
        public final TextView countView;
        public final TextView priceView;

        public OrderCommitHolder(View rootView) {
            this.goodNameView = (TextView) rootView.findViewById(R.id.good_name);
            this.shopNameView = (TextView) rootView.findViewById(R.id.shop_name);
            this.countView = (TextView) rootView.findViewById(R.id.count);
            this.priceView = (TextView) rootView.findViewById(R.id.price);
            this.rootView = rootView;
        }
    }
}
