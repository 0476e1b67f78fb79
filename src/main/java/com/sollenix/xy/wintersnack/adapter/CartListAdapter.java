/*
 * Shows one shop's cart rows from a database cursor in recycled item views with plus and minus
 * buttons. A click stores the new quantity or deletes the row through CartDatabaseHelper's
 * standard-item calls, then closes the cursor, replaces it with a new queryStandardItems result
 * and calls notifyDataSetChanged. Binding any row rewrites the shared total price, total count,
 * cart label and extra-fee views from the helper. The shop id and those TextViews must be set
 * before the list first draws, since getCount and getView write into them.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;

public class CartListAdapter extends BaseAdapter {
    /**
     * Swapped for a fresh query after each quantity change, with the old one closed just before,
     * so only the adapter should hold it.
     */
    private Cursor cursor;
    private Context context;
    private CartItemHolder holder;
    private TextView totalPrice, totalCount, cartCount, extraFee;
    private CartDatabaseHelper cart;

    private String shopId;

    public void setTotalCount(TextView totalCount) {
        this.totalCount = totalCount;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setTotalPrice(TextView totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setExtraFee(TextView extraFee) {
        this.extraFee = extraFee;
    }

    public void setCartCount(TextView cartCount) {
        this.cartCount = cartCount;
    }

    public class CartItemHolder {
        public final TextView name;
        public final TextView price;
        public final ImageButton subButton;
        public final TextView count;
        public final ImageButton addButton;
        public final View root;

        public CartItemHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            price = (TextView) view.findViewById(R.id.price);
            subButton = (ImageButton) view.findViewById(R.id.sub);
            count = (TextView) view.findViewById(R.id.count);
            addButton = (ImageButton) view.findViewById(R.id.add);
            root = view;
        }
    }

    /** Closes the cursor the rows are read from, once the list goes. */
    public void closeCursor() {
        cursor.close();
    }

    /**
     * The helper is created from the same context; the passed cursor becomes the adapter's to
     * close.
     */
    public CartListAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        cart = new CartDatabaseHelper(context);
    }

    @Override
    public int getCount() {
        // With an empty cart getView never runs, so the totals are refreshed here
        if (cursor.getCount() == 0) {
            totalPrice.setText("￥" + cart.getTotalPrice(shopId));
            Integer count = cart.getTotalCount(shopId);
            totalCount.setText("" + cart.getTotalCount(shopId));
            cartCount.setText("购物车(" + count + ")");
        }
        return cursor.getCount();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shopcard, null);
            holder = new CartItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CartItemHolder) convertView.getTag();
        }
        // Rows are read by column index: 5 is the displayed name, 4 the quantity, 7 the price
        // shown after ￥; columns 0, 3 and 1 only feed the database calls.
        if (cursor.moveToPosition(position)) {
            holder.name.setText(cursor.getString(5));
            holder.count.setText(cursor.getString(4) + "");
            holder.price.setText("￥" + cursor.getString(7));
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cursor is moved again at click time because it may have been replaced,
                    // or left on another row, since this row was bound.
                    if (cursor.moveToPosition(position)) {
                        int count = cursor.getInt(4) + 1;
                        // Example: a row at quantity 4 is stored as 5, passing columns 0, 3 and 1
                        // and leaving the three nulls untouched.
                        cart.updateStandard(cursor.getString(0), cursor.getString(3), shopId, cursor.getString(1), null, null, null, count);
                        cursor.close();
                        cursor = cart.queryStandardItems(shopId);
                        notifyDataSetChanged();
                    }
                }
            });
            holder.subButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cursor.moveToPosition(position)) {
                        // Going from 1 to 0 deletes the row, keyed by columns 0 and 3 plus the
                        // shop id; any higher quantity is updated in place.
                        int count = cursor.getInt(4) - 1;
                        if (count > 0) {
                            cart.updateStandard(cursor.getString(0), cursor.getString(3), shopId, cursor.getString(1), null, null, null, count);
                        } else {
                            cart.deleteStandard(cursor.getString(0), cursor.getString(3), shopId);
                        }
                        // The closed cursor is never read again: the new query result takes its
                        // place before the list is told to redraw.
                        cursor.close();
                        cursor = cart.queryStandardItems(shopId);
                        notifyDataSetChanged();
                    }
                }
            });
            totalPrice.setText("￥" + cart.getTotalPrice(shopId));
            Integer count = cart.getTotalCount(shopId);
            // Each bind re-reads price and count from the table, so after a click the footer
            // matches what was just stored.
            totalCount.setText("" + cart.getTotalCount(shopId));
            cartCount.setText("购物车(" + count + ")");
            extraFee.setText("另需费用" + cart.getShippingFee(shopId) + "元");
        }
        return convertView;
    }
}
