/*
 * Shows a user's orders in a ListView, one row per order with its number, creation time, price and
 * a horizontal strip of product images. The buttons in each row depend on the order's numeric
 * state: state 0 offers cancel and pay, and state 1 shows the courier's name and phone in place of
 * the pay button. Cancelling posts a state change through the HttpClient and the user id set from
 * outside, and a successful reply removes the row. Paying builds an OrderInfor from the first
 * product and opens the payment screen, while tapping the row opens the order detail.
 */
package com.sollenix.xy.wintersnack.adapter;

import okhttp3.RequestBody;
import okhttp3.Request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.activity.OrderDetailAcitvity;
import com.sollenix.xy.wintersnack.activity.SelectPayAcitivity;
import com.sollenix.xy.wintersnack.bean.CommenResult;
import com.sollenix.xy.wintersnack.bean.MyOrderData;
import com.sollenix.xy.wintersnack.bean.OrderInfor;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.view.HorizontalListView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseAdapter {

    private Context context;
    private List<MyOrderData.DataListBean> orders;
    /**
     * Holds only the strip adapter created for the row drawn last; each row's list view keeps its
     * own.
     */
    private OrderImageAdapter imageAdapter;
    /**
     * Must be set through setHttpClient before any cancel tap, since updateOrderState uses it
     * without a check.
     */
    private HttpClient httpClient;
    /**
     * Sent as USER_ID with each state update and not checked for null here.
     */
    private String userId;


    /**
     * Reassigned per getView, so it refers only to the holder of the last bound row.
     */
    private OrderHolder holder;


    public OrderAdapter(Context context, List<MyOrderData.DataListBean> orders) {
        this.context = context;
        this.orders = orders;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Posts USER_ID, ORDERLIST_ID and STATE on top of the base parameters from AppUtils, and shows
     * a loading dialog until the reply arrives. The position was fixed when the row was drawn, so
     * the order it names is whichever sits at that index in the current list.
     */
    private void updateOrderState(final int position, String state) {
        LoadingDialog.showLoading(context, "处理中...");
        Map<String, String> params = AppUtils.getBaseParams();
        params.put("USER_ID", userId);
        params.put("ORDERLIST_ID", orders.get(position).getOrderlistId());
        params.put("STATE", state);
        // Created on the thread that calls this method, which for a click is the UI thread, so
        // handleMessage can touch views and the adapter.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // what 1 carries the parsed CommenResult. Its info text is toasted whether or
                    // not the status is "200".
                    case 1:
                        CommenResult cancelResult = (CommenResult) msg.obj;
                        if (cancelResult.getStatus().equals("200")) {
                            // Removing by the captured index and then notifying makes the list
                            // redraw, so the rows below shift up by one.
                            orders.remove(position);
                            notifyDataSetChanged();
                            AppUtils.showToast(cancelResult.getInfo());
                        } else {
                            AppUtils.showToast(cancelResult.getInfo());
                        }
                        LoadingDialog.dismissLoading();
                        break;
                    // what 2 only closes the dialog and shows no toast.
                    case 2:
                        LoadingDialog.dismissLoading();
                        break;
                    default:
                        break;
                }
            }
        };

        // The form body is built from the merged params map. dispatch then sends the request, with
        // the handler wrapped in a HandlerCallback that parses the reply as CommenResult.
        RequestBody formBody = httpClient.buildFormBody(params);
        Request orderEditRequest = new Request.Builder()
                .url("http://admin.store.example/mobile/orderEdit")
                .post(formBody)
                .build();
        httpClient.dispatch(orderEditRequest, 3, new HandlerCallback(handler, CommenResult.class));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_fragment, null);
            holder = new OrderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderHolder) convertView.getTag();
        }
        // Each row gets its own adapter, so the image strip reads this order's products.
        imageAdapter = new OrderImageAdapter(context, orders.get(position).getProList());
        holder.imageList.setAdapter(imageAdapter);

        // Both the time area and the whole item open the same detail screen with this order's list
        // id. Listeners are set on every bind so they capture the current position rather than one
        // from a previous row.
        holder.timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.navigateTo(context, OrderDetailAcitvity.class, orders.get(position).getOrderlistId());
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.navigateTo(context, OrderDetailAcitvity.class, orders.get(position).getOrderlistId());
            }
        });
        // The state string is parsed as a BigDecimal and truncated. So "0" and "0.00" both select
        // case 0, and "1.5" selects case 1.
        switch (new BigDecimal(orders.get(position).getState()).intValue()) {
            case 0:
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.payButton.setVisibility(View.VISIBLE);
                holder.payButton.setBackgroundResource(R.drawable.red_border_circle_shap);
                holder.payButton.setTextColor(context.getResources().getColor(R.drawable.red_click_text));
                holder.cancelButton.setText("取消订单");
                holder.payButton.setText("立即支付");
                break;
            // Cancel is hidden, and the pay button, made borderless, shows the courier name and
            // mobile separated by four tabs.
            case 1:
                holder.cancelButton.setVisibility(View.GONE);
                holder.payButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setText("取消订单");
                holder.payButton.setBackgroundResource(R.color.transparent);
                holder.payButton.setTextColor(context.getResources().getColor(R.drawable.gray_wihte_text));
                holder.payButton.setText("配送人员:" + orders.get(position).getLogisticalName() + "\t\t\t\t" + orders.get(position).getLogisticalMobile());
                break;
            // States 2 and 10 show neither button. Cancel sends state "10", so an order shown
            // again in that state has no buttons.
            case 2:
                holder.cancelButton.setVisibility(View.GONE);
                holder.payButton.setVisibility(View.GONE);
                break;
            case 10:
                holder.cancelButton.setVisibility(View.GONE);
                holder.payButton.setVisibility(View.GONE);
                break;
            // Any other state leaves both buttons as the recycled view last had them.
            default:
                break;

        }
        holder.orderNumView.setText("订单编号：" + orders.get(position).getOrdernum());
        holder.createTimeView.setText(orders.get(position).getCreatetime());
        holder.priceView.setText("￥" + orders.get(position).getPrice());

        // Cancel always sends state "10", and the button is only made visible in state 0.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateOrderState(position, "10");
            }
        });
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only state 0 acts on a tap; in state 1 the button shows courier text and a tap
                // does nothing.
                switch (new BigDecimal(orders.get(position).getState()).intValue()) {
                    case 0:
                        OrderInfor orderInfor = new OrderInfor();
                        // Reads the first product, so the order's product list must not be empty.
                        // If that product's target name is empty, a fixed description text is used
                        // instead.
                        orderInfor.setProductName(orders.get(position).getProList().get(0).getProductTitle());
                        orderInfor.setProductDes(TextUtils.isEmpty(orders.get(position).getProList().get(0).getTargetName()) ? "Example Food Service" : orders.get(position).getProList().get(0).getTargetName());
                        orderInfor.setOrderNum(orders.get(position).getOrdernum());
                        // Appending an empty string turns the price into a string whatever its
                        // type.
                        orderInfor.setPrice(orders.get(position).getPrice() + "");
                        ActivityNavigator.navigateTo(context, SelectPayAcitivity.class, orderInfor);
                        break;
                    default:
                        break;
                }
            }
        });

        return convertView;
    }

    public class OrderHolder {
        public final View rootView;
        public final TextView orderNumView;
        public final TextView createTimeView;
        public final HorizontalListView imageList;
        public final RelativeLayout itemLayout;
        public final TextView priceView;
        public final Button cancelButton;
        public final Button payButton;
        public final View timeLayout;

        public OrderHolder(View rootView) {
            this.orderNumView = (TextView) rootView.findViewById(R.id.orderNum);
            this.createTimeView = (TextView) rootView.findViewById(R.id.time);
            this.imageList = (HorizontalListView) rootView.findViewById(R.id.imgs);
            this.itemLayout = (RelativeLayout) rootView.findViewById(R.id.item);
            this.priceView = (TextView) rootView.findViewById(R.id.price);
            this.cancelButton = (Button) rootView.findViewById(R.id.cancel);
            this.timeLayout = rootView.findViewById(R.id.i_time1);
            this.payButton = (Button) rootView.findViewById(R.id.pay);
            this.rootView = rootView;
        }
    }
}
