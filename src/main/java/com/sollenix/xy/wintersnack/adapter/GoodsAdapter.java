/*
 * Binds the product list to item_goods rows and turns the row buttons into writes to a local cart
 * database through CartDatabaseHelper. Before rows are shown, the caller must supply cartDb,
 * countyId and the three summary TextViews through the setters, because getView uses them without
 * null checks. Each bind shows the product, sets the row up as a counter or a spec button, and
 * reads the product's cart count and the countyId totals. Plus or a confirmed spec choice calls
 * addToCart and minus calls removeFromCart; a successful write calls notifyDataSetChanged so every
 * row reads its count again.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.MainData;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;
import com.sollenix.xy.wintersnack.dialog.ImageDialog;
import com.sollenix.xy.wintersnack.dialog.StandardDialog;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.AnimationHelper;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.DialogHelper;

import java.math.BigDecimal;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Set by every getView call, so outside getView it points at whichever row was bound last, not
     * at the row that was clicked.
     */
    private GoodsViewHolder holder;
    private List<MainData.DataListBean.ProdListBean> products;

    private HttpClient httpClient;
    private TextView totalCountView;
    private TextView totalPriceView;
    private TextView extraFeeView;
    private StandardDialog specDialog;
    private CartDatabaseHelper cartDb;

    /**
     * spec and specDialog hold the product id picked in the last confirmed spec dialog and that
     * dialog itself. addToCart reads both for spec products, so they keep the latest choice until
     * another dialog is confirmed.
     */
    private String spec ;
    /**
     * Key that partitions cart rows and totals; every cart query and write in this adapter passes
     * it.
     */
    private String countyId;


    public GoodsAdapter(Context context, List<MainData.DataListBean.ProdListBean> products) {
        this.context = context;
        this.products = products;
    }

    public void setTotalPriceView(TextView totalPriceView) {
        this.totalPriceView = totalPriceView;
    }

    public void setCartDb(CartDatabaseHelper cartDb) {
        this.cartDb = cartDb;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public void setTotalCountView(TextView totalCountView) {
        this.totalCountView = totalCountView;
    }

    public void setExtraFeeView(TextView extraFeeView) {
        this.extraFeeView = extraFeeView;
    }

    @Override
    public int getCount() {
        return products.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods, null);
            holder = new GoodsViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (GoodsViewHolder) convertView.getTag();
        }

        holder.nameView.setText(products.get(position).getName());
        holder.priceView.setText("￥"+products.get(position).getPrice());
        holder.brandView.setText("品牌:"+products.get(position).getTargetName());

        Glide.with(context).load("http://img.snackshop.example/" + products.get(position).getIcon())
                .placeholder(R.mipmap.ic_launcher)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imageView);
        // A non-empty stand list means the product is ordered per spec, so minus and count are
        // hidden and the plus button becomes a labelled spec button. Otherwise the counter shows
        // with the plus image and no text. Both branches set every property, so a recycled row
        // carries nothing over.
        if (products.get(position).getStandList() != null && products.get(position).getStandList().size() > 0) {//有规格添加按钮变成 属性按钮
            holder.subButton.setVisibility(View.INVISIBLE);
            holder.countView.setVisibility(View.INVISIBLE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addButton.setBackgroundResource(R.drawable.blue_click_shap);
            holder.addButton.setText("选规格");
        }else {
            holder.subButton.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addButton.setBackgroundResource(R.mipmap.plus);
            holder.addButton.setText(null);

        }

        // Listeners are attached on each bind so a recycled row calls back with its current
        // position, not the one it was created for.
        holder.subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromCart(position);
            }
        });
        // Copied to a final local because the holder field changes as other rows bind; the click
        // needs this row's image as the start point of the animation.
        final ImageView rowImage = holder.imageView;
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spec products open a StandardDialog, and only its add button commits. That
                // button first stores the chosen id in spec and closes the dialog, so addToCart
                // sees the new choice. Without specs, a unit is added at once.
                if (products.get(position).getStandList() != null && products.get(position).getStandList().size() > 0) {
                    specDialog = new StandardDialog(context, products.get(position).getStandList());
                    specDialog.show();
                    DialogHelper.setupWindow(specDialog);
                    specDialog.setAddListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            spec = specDialog.getProductId();
                            specDialog.dismiss();
                            addToCart(position, rowImage);
                        }
                    });
                }else {
                    addToCart(position, rowImage);
                }

            }});

        // Any matching cart row sets the count text from column index 4, and with several rows the
        // loop leaves the last one shown. With no row the count shows 0. The cursor is closed
        // before returning.
        Cursor cursor = cartDb.queryCartById(products.get(position).getProductId());
        if (cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
                holder.countView.setText("" + cursor.getString(4));
            }
        }else {
            holder.countView.setText("0");
        }
        cursor.close();

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDialog dialog = new ImageDialog(context, "http://img.snackshop.example/"+products.get(position).getIcon());
                dialog.show();
                DialogHelper.setupWindow(dialog);
            }
        });

        // Totals are recomputed on every row bind, so after any cart change the summary follows
        // the database.
        totalCountView.setText(""+cartDb.getTotalCount(countyId));
        totalPriceView.setText("￥" + cartDb.getTotalPrice(countyId));
        extraFeeView.setText("另需费用"+cartDb.getShippingFee(countyId)+"元");

        return convertView;
    }


    /**
     * Adds one unit of the product at position to the cart for countyId. Nothing happens unless
     * context is an Activity. The start point of the fly-to-cart animation is read before the
     * write.
     */
    private void addToCart(int position, ImageView rowImage){

        int[] startLocation = new int[2];
        rowImage.getLocationInWindow(startLocation);

        if (context instanceof Activity) {

            Activity activity = (Activity) context;
            // buyImg is a fresh view with the cart icon, passed with the start point and
            // totalCountView to AnimationHelper only when the write succeeds.
            final ImageView buyImg = new ImageView(context);
            buyImg.setImageResource(R.mipmap.shop_selector);

            boolean isSuccess;
            // Only existence matters here, so the cursor is closed at once; counts are re-read
            // through queryCartCount or queryStandardCount.
            Cursor inCart = cartDb.queryCartById(products.get(position).getProductId());
            boolean found = inCart.getCount() > 0;
            inCart.close();
            if(found){//是否购物车中有该商品
                if ((products.get(position).getStandList() != null && products.get(position).getStandList().size()>0) ) {//该商品有规格
                    // For a product already in the cart with specs, a spec not yet stored is
                    // inserted with count 1 at the dialog's price. A stored spec is updated to its
                    // count plus one, e.g. 2 becomes 3.
                    if (cartDb.queryStandardCount(spec, products.get(position).getProductId(), countyId) == 0){//商品无存在该规格
                        isSuccess = cartDb.insertStandard(spec, products.get(position).getProductId(), countyId, products.get(position).getTargetName(), specDialog.getTitle(), products.get(position).getName(), new BigDecimal(specDialog.getPrice()).floatValue(), 1);
                    }else {//商品有存在该规格
                        int originCount = cartDb.queryStandardCount(spec, products.get(position).getProductId(), countyId);
                        isSuccess = cartDb.updateStandard(spec,products.get(position).getProductId(), countyId, products.get(position).getTargetName(), specDialog.getTitle(),products.get(position).getName(), specDialog.getPrice(), originCount + 1);
                    }
                }else {//商品无规格
                    // For a product without specs, the row marked "0" is updated to the stored
                    // count plus one.
                    int originCount = cartDb.queryCartCount(products.get(position).getProductId(), countyId);

                    isSuccess= cartDb.updateCartItem(products.get(position).getProductId(),"0", countyId, products.get(position).getName(),products.get(position).getTargetName(), products.get(position).getIcon(), new BigDecimal(products.get(position).getPrice()).floatValue(), originCount+1);
                }
            }else {//购物车中没有该商品
                // For a new product with specs, a parent cart row marked "1" is inserted with
                // count 0, then the spec row with count 1. isSuccess ends up holding only the
                // second insert's result.
                if (products.get(position).getStandList() != null && products.get(position).getStandList().size()>0) {
                    isSuccess = cartDb.insertCartItem(products.get(position).getProductId(), "1", countyId, products.get(position).getName(), products.get(position).getTargetName(), products.get(position).getIcon(), new BigDecimal(products.get(position).getPrice()).floatValue(), 0);
                    isSuccess = cartDb.insertStandard(spec, products.get(position).getProductId(), countyId, products.get(position).getTargetName(), specDialog.getTitle(), products.get(position).getName(), specDialog.getPrice(), 1);
                }else {
                    // A new product without specs starts at count 1 under marker "0".
                    isSuccess = cartDb.insertCartItem(products.get(position).getProductId(),"0", countyId, products.get(position).getName(),products.get(position).getTargetName(), products.get(position).getIcon(), new BigDecimal(products.get(position).getPrice()).floatValue(), 1);
                }
            }

            // The animation and re-bind run only when the final write reports success.
            if (isSuccess) {
                AnimationHelper.animateToView(activity, buyImg, totalCountView, startLocation);
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Takes one unit off the product at position for countyId, and acts only when context is an
     * Activity. A product with no cart row, or a plain product whose count is already 0, only gets
     * a toast. Otherwise the matching row's count drops by one and the rows are re-bound.
     */
    private void removeFromCart(int position){
        boolean isSuccess = false;
        int[] startLocation = new int[2];
        holder.imageView.getLocationInWindow(startLocation);

        if (context instanceof Activity) {

            Activity activity = (Activity) context;
            final ImageView buyImg = new ImageView(context);
            buyImg.setImageResource(R.mipmap.shop_selector);

            Cursor inCart = cartDb.queryCartById(products.get(position).getProductId());
            boolean found = inCart.getCount() > 0;
            inCart.close();
            if(found){//是否购物车中有该商品
                if ((products.get(position).getStandList() != null && products.get(position).getStandList().size()>0) ) {//该商品有规格
                    // With specs, a spec whose stored count is 0 is deleted. A counted spec is
                    // updated to its count minus one, e.g. 1 becomes 0, using spec and the title
                    // and price of the last spec dialog.
                    if (cartDb.queryStandardCount(spec, products.get(position).getProductId(), countyId) == 0){//商品无存在该规格
                        isSuccess = cartDb.deleteStandard(spec, products.get(position).getProductId(), countyId);
                    }else {//商品有存在该规格
                        int originCount = cartDb.queryStandardCount(spec, products.get(position).getProductId(), countyId);
                        isSuccess = cartDb.updateStandard(spec,products.get(position).getProductId(), countyId, products.get(position).getTargetName(), specDialog.getTitle(),products.get(position).getName(), specDialog.getPrice(), originCount-1);
                    }
                }else {//商品无规格
                    int originCount = cartDb.queryCartCount(products.get(position).getProductId(), countyId);
                    // The guard keeps counts non-negative: a stored 0 would become -1, so the
                    // toast is shown and nothing is written.
                    if (originCount-1 >=0) {
                        isSuccess= cartDb.updateCartItem(products.get(position).getProductId(),"0", countyId, products.get(position).getName(),products.get(position).getTargetName(), products.get(position).getIcon(), new BigDecimal(products.get(position).getPrice()).floatValue(), originCount-1);
                    }else {
                        AppUtils.showToast("改商品已经清空....");
                    }

                }
            }else {//购物车中没有该商品
                AppUtils.showToast("改商品已经清空....");

            }

            // isSuccess stays false on either toast path, so no re-bind happens.
            if (isSuccess) {
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Caches the row's views so a recycled row is bound without further findViewById lookups.
     */
    public class GoodsViewHolder {

        public final View itemView;
        public final Button subButton;
        public final Button addButton;
        public final ImageView imageView;
        public final TextView nameView;
        public final TextView brandView;
        public final TextView priceView;

        public final TextView countView;
        public GoodsViewHolder(View itemView) {
            this.imageView = (ImageView) itemView.findViewById(R.id.img);
            this.nameView = (TextView) itemView.findViewById(R.id.good_name);
            this.brandView = (TextView) itemView.findViewById(R.id.pru_name);
            this.priceView = (TextView) itemView.findViewById(R.id.price);
            this.subButton = (Button) itemView.findViewById(R.id.sub);
            this.countView = (TextView) itemView.findViewById(R.id.count);
            this.addButton = (Button) itemView.findViewById(R.id.add);

            this.itemView = itemView;
        }

    }

}
