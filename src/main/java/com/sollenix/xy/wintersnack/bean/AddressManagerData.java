/*
 * Holds the server's list of delivery addresses, with status and dataList filled from the reply.
 * Each DataListBean is Parcelable so one address can travel in an Intent, and its Parcel
 * constructor must read the seven strings in the order writeToParcel writes them.
 */
package com.sollenix.xy.wintersnack.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The user's delivery addresses. A single address is parcelled when it goes to the edit screen or
 * back to the checkout screen.
 */
public class AddressManagerData {

    private String status;
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public String getStatus() {
        return status;
    }

    /**
     * One address. address is province, city, county, community and detail joined by "\t\t".
     */
    public static class DataListBean implements Parcelable {

        private String useraddressId;
        private String countyId;
        private String communityId;
        private String linkman;
        private String mobile;
        private String address;
        private String sex;

        /**
         * Leaves every field null; the CREATOR builds instances through the Parcel constructor
         * instead.
         */
        public DataListBean() {
        }

        /**
         * Mirrors writeToParcel: useraddressId, countyId, communityId, linkman, mobile, address,
         * sex.
         */
        protected DataListBean(Parcel in) {
            useraddressId = in.readString();
            countyId = in.readString();
            communityId = in.readString();
            linkman = in.readString();
            mobile = in.readString();
            address = in.readString();
            sex = in.readString();
        }

        /**
         * Android uses CREATOR to rebuild a DataListBean from a Parcel; newArray only allocates an
         * empty array of the given size.
         */
        public static final Creator<DataListBean> CREATOR = new Creator<DataListBean>() {
            @Override
            public DataListBean createFromParcel(Parcel in) {
                return new DataListBean(in);
            }

            @Override
            public DataListBean[] newArray(int size) {
                return new DataListBean[size];
            }
        };

        public String getAddress() {
            return address;
        }

        public String getCommunityId() {
            return communityId;
        }

        public String getCountyId() {
            return countyId;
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

        /**
         * address is the only field with a setter, so an edited address text can be put back while
         * the ids stay as received.
         */
        public void setAddress(String address) {
            this.address = address;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A field added here has to be read at the same place in the Parcel constructor, or
            // every later field shifts.
            dest.writeString(useraddressId);
            dest.writeString(countyId);
            dest.writeString(communityId);
            dest.writeString(linkman);
            dest.writeString(mobile);
            dest.writeString(address);
            dest.writeString(sex);
        }
    }
}
