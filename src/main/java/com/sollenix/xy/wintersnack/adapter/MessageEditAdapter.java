/*
 * Draws message rows with a check box for an edit mode and keeps two views of the selection in
 * step. A position-to-boolean map decides how each row is drawn, and a list of notice ids is what
 * callers read back. setCheckedItems must supply the map before setSelectAll or the first getView,
 * since the field starts null. Each getView reconciles one row by adding or dropping its id, while
 * setSelectAll marks every position at once. The map is the caller's own object, so changes made
 * there show up on the next redraw.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.MessageCenterData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageEditAdapter extends BaseAdapter {

    private Context context;
    private List<MessageCenterData.DataListBean> messages;
    /**
     * Held by reference from the caller. A value of true means checked, and a missing key or false
     * means unchecked.
     */
    Map<Integer, Boolean> checkedItems;
    /**
     * Has three states: null and false both mean no select-all, while true forces every drawn row
     * into the map as checked.
     */
    private Boolean selectAll;
    /**
     * Ids stay unique because each add is preceded by a contains check.
     */
    private List<String> selectedNoticeIds = new ArrayList<>();


    private MessageEditHolder holder;


    public MessageEditAdapter(Context context, List<MessageCenterData.DataListBean> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Returns the live list, not a copy. It covers the rows select-all checked and the rows that
     * getView has drawn checked.
     */
    public List<String> getSelectedNoticeIds() {
        return selectedNoticeIds;
    }

    /**
     * When true, every row (and every row drawn afterwards) is written into checkedItems as
     * checked. Null and false both leave the map untouched.
     */
    public void setSelectAll(Boolean selectAll) {
        this.selectAll = selectAll;
        // rows not drawn yet are selected too
        for (int i = 0; selectAll != null && selectAll && i < messages.size(); i++) {
            checkedItems.put(i, true);
            if (!selectedNoticeIds.contains(messages.get(i).getNoticeId())) {
                selectedNoticeIds.add(messages.get(i).getNoticeId());
            }
        }
    }

    public void setMessages(List<MessageCenterData.DataListBean> messages) {
        this.messages = messages;
    }

    public void setCheckedItems(Map<Integer, Boolean> checkedItems) {
        this.checkedItems = checkedItems;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_edit, null);
            holder = new MessageEditHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageEditHolder) convertView.getTag();
        }

        holder.contentView.setText(messages.get(position).getTitle());
        holder.timeView.setText(messages.get(position).getCreatetime());

        // Runs before the checked test, so select-all overrides a false already stored for this
        // position.
        if (selectAll != null && selectAll) {
            checkedItems.put(position, true);
        }

        // Needs both the key and a true value. Example: with the map {0=true, 1=false}, row 0
        // draws checked and adds its id, while row 1 draws unchecked and its id, if present, is
        // removed.
        if (checkedItems.containsKey(position) && checkedItems.get(position)) {
            holder.checkBox.setChecked(true);
            // getView runs many times per row, so keep each id only once
            if (!selectedNoticeIds.contains(messages.get(position).getNoticeId())) {
                selectedNoticeIds.add(messages.get(position).getNoticeId());
            }
        } else {

            // An uncheck made in the map reaches the id list only when this row is drawn again.
            if (selectedNoticeIds.contains(messages.get(position).getNoticeId())) {
                selectedNoticeIds.remove(messages.get(position).getNoticeId());
            }
            holder.checkBox.setChecked(false);
        }

        return convertView;

    }

    public class MessageEditHolder {
        public final View rootView;
        public final TextView contentView;
        public final TextView timeView;
        public final CheckBox checkBox;

        public MessageEditHolder(View rootView) {
            this.checkBox = (CheckBox) rootView.findViewById(R.id.ck_box);
            this.contentView = (TextView) rootView.findViewById(R.id.content);
            this.timeView = (TextView) rootView.findViewById(R.id.time);
            this.rootView = rootView;
        }
    }
}
