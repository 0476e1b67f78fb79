/*
 * Builds the rows of a payment-method chooser from parallel arrays, one icon resource and one
 * HTML-capable description per position. The row count comes from icons, so descriptions needs at
 * least as many entries. A position-keyed map set by the owner decides which row shows its check
 * box ticked. The adapter never changes that map, so the owner updates it and refreshes the list
 * when the choice changes.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.sollenix.xy.wintersnack.R;

import java.util.Map;

public class PayAdapter extends BaseAdapter {
    private Context context;
    private int[] icons;
    private String[] descriptions;
    /**
     * May stay null, in which case every row is drawn unchecked.
     */
    private Map<Integer, Boolean> checkedItems;


    private PayHolder holder;


    public PayAdapter(Context context, int[] icons, String... descriptions) {
        this.icons = icons;
        this.descriptions = descriptions;
        this.context = context;
    }

    public void setCheckedItems(Map<Integer, Boolean> checkedItems) {
        this.checkedItems = checkedItems;
    }

    @Override
    public int getCount() {
        return icons.length;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.pay_item, null);
            holder = new PayHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PayHolder) convertView.getTag();
        }
        // Icons are indexed by position, matching the count taken from the same array.
        holder.iconView.setImageResource(icons[position]);

        // Row 0 gets one grey hint line and every other row gets the other. The description comes
        // first, <br/> moves the hint to a second line, and the whole string is parsed as HTML.
        if (position == 0) {
            holder.wechatPayButton
                    .setText(Html.fromHtml(descriptions[position] + "<br/><font color=\"#9D9D9D\">推荐微信用户使用</font>"));
        } else{
            holder.wechatPayButton
                    .setText(Html.fromHtml(descriptions[position] + "<br/><font color=\"#9D9D9D\">推荐支付宝用户使用</font>"));
        }
        // A row counts as chosen when its position is a key, whatever the value. Both branches run
        // so a recycled row does not keep an old tick.
        if (checkedItems != null && checkedItems.containsKey(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        return convertView;
    }

    public class PayHolder {
        public final View rootView;
        public final ImageView iconView;
        public final Button wechatPayButton;
        public final CheckBox checkBox;

        public PayHolder(View rootView) {
            this.iconView = (ImageView) rootView.findViewById(R.id.icon);
            this.wechatPayButton = (Button) rootView.findViewById(R.id.wechat_pay);
            this.checkBox = (CheckBox) rootView.findViewById(R.id.ck);
            this.rootView = rootView;
        }
    }
}
