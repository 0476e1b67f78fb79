/*
 * Carries one nested address, a boolean flag, a money amount and three strings as a Parcelable so
 * they can travel between Android components. writeToParcel writes the AddressListBean first with
 * writeParcelable, then the flag as a single byte, then the remaining fields. The Parcel
 * constructor reads that same sequence back, and CREATOR calls that constructor.
 */
package com.sollenix.xy.wintersnack.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderComitData implements Parcelable {

    private AddressListBean addressList;
    /**
     * Parcelled as one byte, 1 for true and 0 for false; on reading, any nonzero byte counts as
     * true.
     */
    private boolean is;
    private String status;
    private double money;
    private String interface_name;
    private String info;

    public OrderComitData() {
    }

    protected OrderComitData(Parcel in) {
        // readParcelable uses this class loader to resolve the class name that writeParcelable
        // stored, then builds the address through AddressListBean.CREATOR; this read must stay
        // first because the address is written first.
        addressList = in.readParcelable(AddressListBean.class.getClassLoader());
        is = in.readByte() != 0;
        status = in.readString();
        // Read as a double between two strings, the same position writeDouble holds in
        // writeToParcel.
        money = in.readDouble();
        interface_name = in.readString();
        info = in.readString();
    }

    public static final Creator<OrderComitData> CREATOR = new Creator<OrderComitData>() {
        @Override
        public OrderComitData createFromParcel(Parcel in) {
            return new OrderComitData(in);
        }

        @Override
        public OrderComitData[] newArray(int size) {
            return new OrderComitData[size];
        }
    };

    public AddressListBean getAddressList() {
        return addressList;
    }

    public String getInfo() {
        return info;
    }

    public String getInterface_name() {
        return interface_name;
    }

    public double getMoney() {
        return money;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The getter is named isIs because it follows the isX pattern for a boolean field called is.
     */
    public boolean isIs() {
        return is;
    }

    public void setAddressList(AddressListBean addressList) {
        this.addressList = addressList;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInterface_name(String interface_name) {
        this.interface_name = interface_name;
    }

    public void setIs(boolean is) {
        this.is = is;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    /**
     * Address record whose five fields are all strings, written and read in the order sex,
     * address, useraddressId, linkman, mobile. Because every field has the same type, a mismatch
     * in that order would swap values silently instead of failing.
     */
    public static class AddressListBean implements Parcelable {

        private String sex;
        private String address;
        private String useraddressId;
        private String linkman;
        private String mobile;

        /**
         * Protected, so outside callers obtain instances from a Parcel through CREATOR, or build
         * one by hand with the public no-argument constructor.
         */
        protected AddressListBean(Parcel in) {
            sex = in.readString();
            address = in.readString();
            useraddressId = in.readString();
            linkman = in.readString();
            mobile = in.readString();
        }

        public AddressListBean() {
        }

        public static final Creator<AddressListBean> CREATOR = new Creator<AddressListBean>() {
            @Override
            public AddressListBean createFromParcel(Parcel in) {
                return new AddressListBean(in);
            }

            @Override
            public AddressListBean[] newArray(int size) {
                return new AddressListBean[size];
            }
        };

        public String getAddress() {
            return address;
        }

        public String getLinkman() {
            return linkman;
        }

        public String getMobile() {
            return mobile;
        }

        public String getSex() {
            return sex;
        }

        public String getUseraddressId() {
            return useraddressId;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setLinkman(String linkman) {
            this.linkman = linkman;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setUseraddressId(String useraddressId) {
            this.useraddressId = useraddressId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sex);
            dest.writeString(address);
            dest.writeString(useraddressId);
            dest.writeString(linkman);
            dest.writeString(mobile);
        }
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is passed on so the nested address is written with the same flags as this object.
        dest.writeParcelable(addressList, flags);
        // The ternary turns the boolean into 1 or 0 because the value is parcelled as a byte here.
        dest.writeByte((byte) (is ? 1 : 0));
        dest.writeString(status);
        dest.writeDouble(money);
        dest.writeString(interface_name);
        dest.writeString(info);
    }
}
