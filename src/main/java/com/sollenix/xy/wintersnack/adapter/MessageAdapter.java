/*
 * Feeds a ListView with message rows, each showing the title and creation time of the message bean
 * at the same position. Rows are inflated once and then recycled through a holder kept in each
 * view's tag. setMessages only replaces the list reference, so a refresh needs
 * notifyDataSetChanged afterwards.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.MessageCenterData;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    private List<MessageCenterData.DataListBean> messages;

    /**
     * Overwritten on each getView, so it points at the last row bound rather than at any
     * particular one.
     */
    private MessageHolder holder;


    public MessageAdapter(Context context, List<MessageCenterData.DataListBean> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setMessages(List<MessageCenterData.DataListBean> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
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
            // No parent is passed, so the root layout parameters of item_message_center are not
            // applied. The tag then carries the holder for recycling.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_center, null);
            holder = new MessageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }

        // Both texts are set on every call because a recycled view still shows the previous
        // message.
        holder.contentView.setText(messages.get(position).getTitle());
        holder.timeView.setText(messages.get(position).getCreatetime());

        return convertView;
    }

    public class MessageHolder {
        public final View rootView;
        public final TextView contentView;
        public final TextView timeView;

        public MessageHolder(View rootView) {
            this.contentView = (TextView) rootView.findViewById(R.id.content);
            this.timeView = (TextView) rootView.findViewById(R.id.time);
            this.rootView = rootView;
        }
    }
}
