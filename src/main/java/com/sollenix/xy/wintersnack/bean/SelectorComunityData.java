/*
 * Parses a server reply of status, info and a list of communities, and lets each community travel
 * between screens inside an Intent extra as a Parcelable. Only DataListBean is Parcelable:
 * writeToParcel writes its five strings in a fixed order, the Parcel constructor reads them back
 * in that same order, and CREATOR is the hook Android uses to rebuild objects from a Parcel.
 */
package com.sollenix.xy.wintersnack.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Communities of one county. The picked community is parcelled back to the screen that asked.
 */
public class SelectorComunityData {

    private String status;
    private String info;
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public String getInfo() {
        return info;
    }

    public String getStatus() {
        return status;
    }

    /**
     * One community; SharedPrefs.saveCommunity stores all five fields.
     */
    public static class DataListBean implements Parcelable {

        private String communityId;
        private String title;
        private String shl;
        private String address;
        private String img;

        public DataListBean() {
        }

        /**
         * Mirrors writeToParcel: communityId, title, shl, address, img.
         */
        protected DataListBean(Parcel in) {
            // The read order must match the write order in writeToParcel exactly; all five fields
            // are strings, so a swap on either side would not fail, it would only put values in
            // the wrong fields.
            communityId = in.readString();
            title = in.readString();
            shl = in.readString();
            address = in.readString();
            img = in.readString();
        }

        /**
         * The Parcelable contract requires this public static field named CREATOR; Android uses it
         * to rebuild single instances and to make typed arrays.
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

        public String getImg() {
            return img;
        }

        public String getShl() {
            return shl;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            // 0 means that none of the contents are file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null field round-trips as null, because writeString accepts null and readString
            // returns it.
            dest.writeString(communityId);
            dest.writeString(title);
            dest.writeString(shl);
            dest.writeString(address);
            dest.writeString(img);
        }
    }
}
