/*
 * Holds one order's details, namely a delivery address, the order record and its product lines, as
 * Parcelable classes nested in one outer class. The outer writeToParcel writes UserAddressBean and
 * OrderBean with writeParcelable, then three strings, then the product list with writeList. The
 * Parcel constructor reads that same sequence, and each nested object is rebuilt through its own
 * CREATOR. Prices and amounts here are floats parcelled with writeFloat and readFloat, unlike the
 * doubles used by the order classes in MyOrderData.
 */
package com.sollenix.xy.wintersnack.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailData implements Parcelable {

    /**
     * Null until set; writeParcelable accepts null and readParcelable then returns null, so a
     * missing address or order comes back as null after a round trip.
     */
    private UserAddressBean userAddress;
    private OrderBean order;
    private String status;
    private String interface_name;
    private String info;
    /**
     * Holds this file's ProListBean, which carries standId, not the product class nested in
     * MyOrderData.
     */
    private List<ProListBean> proList;

    public OrderDetailData() {
    }

    /**
     * The two nested objects are read first because writeToParcel writes them first; the strings
     * and the list follow in the same order as they are written.
     */
    protected OrderDetailData(Parcel in) {
        userAddress = in.readParcelable(UserAddressBean.class.getClassLoader());
        order = in.readParcelable(OrderBean.class.getClassLoader());
        status = in.readString();
        interface_name = in.readString();
        info = in.readString();
        // Allocated before readList, which fills the list it is given, so proList is never null
        // after unparcelling.
        proList = new ArrayList<ProListBean>();
        in.readList(proList,ProListBean.class.getClassLoader());
    }

    public static final Creator<OrderDetailData> CREATOR = new Creator<OrderDetailData>() {
        @Override
        public OrderDetailData createFromParcel(Parcel in) {
            return new OrderDetailData(in);
        }

        @Override
        public OrderDetailData[] newArray(int size) {
            return new OrderDetailData[size];
        }
    };

    public String getInfo() {
        return info;
    }

    public String getInterface_name() {
        return interface_name;
    }

    public OrderBean getOrder() {
        return order;
    }

    public List<ProListBean> getProList() {
        return proList;
    }

    public String getStatus() {
        return status;
    }

    public UserAddressBean getUserAddress() {
        return userAddress;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInterface_name(String interface_name) {
        this.interface_name = interface_name;
    }

    public void setOrder(OrderBean order) {
        this.order = order;
    }

    public void setProList(List<ProListBean> proList) {
        this.proList = proList;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserAddress(UserAddressBean userAddress) {
        this.userAddress = userAddress;
    }

    /**
     * Delivery address as three strings, written and read in the order address, name, mobile.
     */
    public static class UserAddressBean implements Parcelable {

        private String address;
        private String name;
        private String mobile;

        public UserAddressBean() {
        }

        protected UserAddressBean(Parcel in) {
            address = in.readString();
            name = in.readString();
            mobile = in.readString();
        }

        public static final Creator<UserAddressBean> CREATOR = new Creator<UserAddressBean>() {
            @Override
            public UserAddressBean createFromParcel(Parcel in) {
                return new UserAddressBean(in);
            }

            @Override
            public UserAddressBean[] newArray(int size) {
                return new UserAddressBean[size];
            }
        };

        public String getAddress() {
            return address;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(address);
            dest.writeString(name);
            dest.writeString(mobile);
        }
    }

    /**
     * Order record with three float amounts (price, money and cost) that are stored independently;
     * none of them is computed from the others here.
     */
    public static class OrderBean implements Parcelable {

        private String createtime;
        private String logisticalMobile;
        private String logisticalName;
        /**
         * As a float it is written with writeFloat, so a value such as 12.34 comes back as the
         * nearest float, not the exact decimal.
         */
        private float price;
        /**
         * days and times are kept as strings, with no date or time parsing here.
         */
        private String days;
        private String times;
        private String userId;
        private String ordernum;
        private String state;
        private float money;
        private float cost;
        private String orderlistId;

        public OrderBean() {
        }

        /**
         * Reads twelve fields in writeToParcel's order, with floats in positions 4, 10 and 11
         * (price, money, cost). Adding a field in either method alone would misalign every read
         * after it.
         */
        protected OrderBean(Parcel in) {
            createtime = in.readString();
            logisticalMobile = in.readString();
            logisticalName = in.readString();
            price = in.readFloat();
            days = in.readString();
            times = in.readString();
            userId = in.readString();
            ordernum = in.readString();
            state = in.readString();
            money = in.readFloat();
            cost = in.readFloat();
            orderlistId = in.readString();
        }

        /**
         * Used by readParcelable in the outer Parcel constructor to rebuild the order after its
         * class name is resolved.
         */
        public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
            @Override
            public OrderBean createFromParcel(Parcel in) {
                return new OrderBean(in);
            }

            @Override
            public OrderBean[] newArray(int size) {
                return new OrderBean[size];
            }
        };

        public float getCost() {
            return cost;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getDays() {
            return days;
        }

        public String getLogisticalMobile() {
            return logisticalMobile;
        }

        public String getLogisticalName() {
            return logisticalName;
        }

        public float getMoney() {
            return money;
        }

        public String getOrderlistId() {
            return orderlistId;
        }

        public String getOrdernum() {
            return ordernum;
        }

        public float getPrice() {
            return price;
        }

        public String getState() {
            return state;
        }

        public String getTimes() {
            return times;
        }

        public String getUserId() {
            return userId;
        }

        public void setCost(float cost) {
            this.cost = cost;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setDays(String days) {
            this.days = days;
        }

        public void setLogisticalMobile(String logisticalMobile) {
            this.logisticalMobile = logisticalMobile;
        }

        public void setLogisticalName(String logisticalName) {
            this.logisticalName = logisticalName;
        }

        public void setMoney(float money) {
            this.money = money;
        }

        public void setOrderlistId(String orderlistId) {
            this.orderlistId = orderlistId;
        }

        public void setOrdernum(String ordernum) {
            this.ordernum = ordernum;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setTimes(String times) {
            this.times = times;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(createtime);
            dest.writeString(logisticalMobile);
            dest.writeString(logisticalName);
            dest.writeFloat(price);
            dest.writeString(days);
            dest.writeString(times);
            dest.writeString(userId);
            dest.writeString(ordernum);
            dest.writeString(state);
            dest.writeFloat(money);
            dest.writeFloat(cost);
            dest.writeString(orderlistId);
        }
    }

    /**
     * Product line of one order; standId is parcelled first, ahead of the fields it shares with
     * MyOrderData's product class.
     */
    public static class ProListBean implements Parcelable {

        private String standId;
        private String productIcon;
        private int num;
        private float price;
        private String productTitle;
        private float unitPrice;
        private String targetName;
        private String standName;
        private String productId;

        public ProListBean() {
        }

        /**
         * Reads standId, productIcon, int num, float price, productTitle, float unitPrice, then
         * targetName, standName and productId, exactly as writeToParcel writes them.
         */
        protected ProListBean(Parcel in) {
            standId = in.readString();
            productIcon = in.readString();
            num = in.readInt();
            price = in.readFloat();
            productTitle = in.readString();
            unitPrice = in.readFloat();
            targetName = in.readString();
            standName = in.readString();
            productId = in.readString();
        }

        public static final Creator<ProListBean> CREATOR = new Creator<ProListBean>() {
            @Override
            public ProListBean createFromParcel(Parcel in) {
                return new ProListBean(in);
            }

            @Override
            public ProListBean[] newArray(int size) {
                return new ProListBean[size];
            }
        };

        public int getNum() {
            return num;
        }

        public float getPrice() {
            return price;
        }

        public String getProductIcon() {
            return productIcon;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductTitle() {
            return productTitle;
        }

        public String getStandId() {
            return standId;
        }

        public String getStandName() {
            return standName;
        }

        public String getTargetName() {
            return targetName;
        }

        public float getUnitPrice() {
            return unitPrice;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public void setProductIcon(String productIcon) {
            this.productIcon = productIcon;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setProductTitle(String productTitle) {
            this.productTitle = productTitle;
        }

        public void setStandId(String standId) {
            this.standId = standId;
        }

        public void setStandName(String standName) {
            this.standName = standName;
        }

        public void setTargetName(String targetName) {
            this.targetName = targetName;
        }

        public void setUnitPrice(float unitPrice) {
            this.unitPrice = unitPrice;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(standId);
            dest.writeString(productIcon);
            dest.writeInt(num);
            dest.writeFloat(price);
            dest.writeString(productTitle);
            dest.writeFloat(unitPrice);
            dest.writeString(targetName);
            dest.writeString(standName);
            dest.writeString(productId);
        }
    }

    /**
     * Returns 0 because no field, nested objects included, holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both nested objects are written along with their class names, which is why the Parcel
        // constructor passes a class loader to each readParcelable.
        dest.writeParcelable(userAddress, flags);
        dest.writeParcelable(order, flags);
        dest.writeString(status);
        dest.writeString(interface_name);
        dest.writeString(info);
        // Written last to match the final readList; each element goes through
        // ProListBean.writeToParcel.
        dest.writeList(proList);
    }
}
