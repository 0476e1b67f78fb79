/*
 * Shows one shop's cart rows from a database cursor, each with plus and minus buttons. A click
 * writes the new quantity through CartDatabaseHelper, closes the current cursor, swaps in a fresh
 * queryExtraItems result and calls notifyDataSetChanged, so the list redraws from the updated
 * table. Each bound row also rewrites the shared total price, total count, cart label and
 * extra-fee views from the helper. The shop id and those four TextViews must be set before the
 * list first asks for its count.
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

public class CartCursorAdapter extends BaseAdapter {
    /**
     * Replaced after every click; the previous cursor is closed first, so a reference kept outside
     * the adapter would point at a closed cursor.
     */
    private Cursor cursor;
    private Context context;
    private CartHolder holder;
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

    public class CartHolder {
        public final TextView name;
        public final TextView price;
        public final ImageButton subButton;
        public final TextView count;
        public final ImageButton addButton;
        public final View root;

        public CartHolder(View view) {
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
     * The adapter takes over the given cursor and closes it on each click and in closeCursor.
     */
    public CartCursorAdapter(Context context, Cursor cursor) {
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
            holder = new CartHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CartHolder) convertView.getTag();
        }
        // Columns are read by index: 2 is shown as the name, 4 as the quantity and 7 after a ￥
        // sign as the price; if the move fails the recycled view comes back unchanged.
        if (cursor.moveToPosition(position)) {
            holder.name.setText(cursor.getString(2));
            holder.count.setText(cursor.getString(4) + "");
            holder.price.setText("￥" + cursor.getString(7));
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound position is captured, but the cursor is moved again here because
                    // by click time it may be a newer cursor sitting on another row.
                    if (cursor.moveToPosition(position)) {
                        int count = cursor.getInt(4) + 1;
                        // Example: a row at quantity 2 is stored as 3, with column 0 as the key
                        // and column 7 read as a float.
                        cart.updateCartItem(cursor.getString(0), "0", shopId, null, null, null, cursor.getFloat(7), count);
                        cursor.close();
                        // Closing before re-querying keeps only one cursor open, and
                        // notifyDataSetChanged triggers getCount and getView again, which also
                        // refresh the totals.
                        cursor = cart.queryExtraItems(shopId);
                        notifyDataSetChanged();
                    }
                }
            });
            holder.subButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cursor.moveToPosition(position)) {
                        int count = cursor.getInt(4) - 1;
                        // A quantity of 1 drops to 0, so that row is deleted rather than stored as
                        // zero; 3 becomes 2 and is updated.
                        if (count > 0) {
                            cart.updateCartItem(cursor.getString(0), "0", shopId, null, null, null, cursor.getFloat(7), count);
                        } else {
                            cart.deleteCartItem(cursor.getString(0), shopId);
                        }
                        cursor.close();
                        cursor = cart.queryExtraItems(shopId);
                        notifyDataSetChanged();
                    }
                }
            });
            // Totals are read back from the database on every bind, so they match the table after
            // each click-driven redraw.
            totalPrice.setText("￥" + cart.getTotalPrice(shopId));
            Integer count = cart.getTotalCount(shopId);
            totalCount.setText(count + "");
            cartCount.setText("购物车(" + count + ")");
            extraFee.setText("另需费用" + cart.getShippingFee(shopId) + "元");
        }
        return convertView;
    }
}
