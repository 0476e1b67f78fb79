/*
 * Holds four strings about one order as a Parcelable: product name, order number, product
 * description and price. writeToParcel writes them in that order, the Parcel constructor reads
 * them back in the same order, and CREATOR calls that constructor.
 */
package com.sollenix.xy.wintersnack.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfor implements Parcelable {


    private String productName;
    private String orderNum;
    private String productDes;
    /**
     * Price is kept as text, so no rounding or number formatting happens here; getPrice returns
     * exactly the string that was set or unparcelled.
     */
    private String price;

    public OrderInfor() {
    }

    /**
     * All four fields are strings, so reading them in a different order would silently swap values
     * rather than throw an error.
     */
    protected OrderInfor(Parcel in) {
        productName = in.readString();
        orderNum = in.readString();
        productDes = in.readString();
        price = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR; createFromParcel simply delegates to
     * the protected Parcel constructor.
     */
    public static final Creator<OrderInfor> CREATOR = new Creator<OrderInfor>() {
        @Override
        public OrderInfor createFromParcel(Parcel in) {
            return new OrderInfor(in);
        }

        @Override
        public OrderInfor[] newArray(int size) {
            return new OrderInfor[size];
        }
    };

    public String getOrderNum() {
        return orderNum;
    }

    public String getPrice() {
        return price;
    }

    public String getProductDes() {
        return productDes;
    }

    public String getProductName() {
        return productName;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductDes(String productDes) {
        this.productDes = productDes;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(orderNum);
        dest.writeString(productDes);
        dest.writeString(price);
    }
}
