package com.sollenix.xy.wintersnack.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's notices, with the page count in totalPage. Parcelled so the message
 * centre can hand it to the edit screen.
 */
public class MessageCenterData implements Parcelable {

    private String status;
    private int totalPage;
    private List<DataListBean> dataList;

    public MessageCenterData() {
    }

    /**
     * Reads status, totalPage and dataList in the order writeToParcel writes them. A null dataList
     * comes back as an empty list.
     */
    protected MessageCenterData(Parcel in) {
        status = in.readString();
        totalPage = in.readInt();
        dataList = new ArrayList<DataListBean>();
        in.readList(dataList, DataListBean.class.getClassLoader());
    }

    public static final Creator<MessageCenterData> CREATOR = new Creator<MessageCenterData>() {
        @Override
        public MessageCenterData createFromParcel(Parcel in) {
            return new MessageCenterData(in);
        }

        @Override
        public MessageCenterData[] newArray(int size) {
            return new MessageCenterData[size];
        }
    };

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public String getStatus() {
        return status;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /**
     * One notice: its id (for delNotice), text and creation time.
     */
    public static class DataListBean implements Parcelable {

        private String noticeId;
        private String title;
        private String createtime;

        public DataListBean() {
        }

        /**
         * Mirrors writeToParcel: noticeId, title, createtime.
         */
        protected DataListBean(Parcel in) {
            noticeId = in.readString();
            title = in.readString();
            createtime = in.readString();
        }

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

        public String getCreatetime() {
            return createtime;
        }

        public String getNoticeId() {
            return noticeId;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(noticeId);
            dest.writeString(title);
            dest.writeString(createtime);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(totalPage);
        // writeList stores each element's class, so dataList holds DataListBean values only.
        dest.writeList(dataList);
    }
}
