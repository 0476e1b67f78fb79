/*
 * Holds a paged list of orders, each with its own product lines, as three nested Parcelable
 * classes so the whole tree can be passed between Android components inside a Parcel. Each class
 * writes its fields in writeToParcel and reads them back, in the same order, in its protected
 * Parcel constructor, which its static CREATOR calls. The outer order list and each order's
 * product list go through writeList, so every element is written by its own writeToParcel and
 * rebuilt by its own CREATOR. Apart from parcelling, the classes only hold values given through
 * the setters or left at defaults by the no-argument constructors.
 */
package com.sollenix.xy.wintersnack.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MyOrderData implements Parcelable {

    private String status;
    private String interface_name;
    /**
     * currentPage and totalPage are stored as given; nothing here checks that currentPage lies
     * between 1 and totalPage or that either is positive.
     */
    private int currentPage;
    private int totalPage;
    private String info;
    /**
     * Stays null after the no-argument constructor until setDataList is called, whereas the Parcel
     * constructor always puts a list here.
     */
    private List<DataListBean> dataList;

    /**
     * Leaves the strings and the list null and both page numbers at 0.
     */
    public MyOrderData() {
    }

    /**
     * Reads string, string, int, int, string, list, which is exactly the sequence writeToParcel
     * writes; reading in any other order would hand each later field the bytes meant for another.
     */
    protected MyOrderData(Parcel in) {
        status = in.readString();
        interface_name = in.readString();
        currentPage = in.readInt();
        totalPage = in.readInt();
        info = in.readString();
        // A new list is made first because readList fills the list it is given instead of
        // returning one, so after unparcelling dataList is never null.
        dataList = new ArrayList<DataListBean>();
        // writeList stores each element together with its class name, and this class loader lets
        // the Parcel resolve DataListBean when it rebuilds each order.
        in.readList(dataList,DataListBean.class.getClassLoader());
    }

    /**
     * Android finds this static field by the name CREATOR when rebuilding the object;
     * createFromParcel only hands the Parcel to the protected constructor.
     */
    public static final Creator<MyOrderData> CREATOR = new Creator<MyOrderData>() {
        @Override
        public MyOrderData createFromParcel(Parcel in) {
            return new MyOrderData(in);
        }

        @Override
        public MyOrderData[] newArray(int size) {
            // Gives an array of nulls of the requested size, used when a typed array of these
            // objects is unparcelled.
            return new MyOrderData[size];
        }
    };

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the stored list itself, so any change the caller makes to it is seen by this object
     * and by a later writeToParcel.
     */
    public List<DataListBean> getDataList() {
        return dataList;
    }

    public String getInfo() {
        return info;
    }

    public String getInterface_name() {
        return interface_name;
    }

    public String getStatus() {
        return status;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInterface_name(String interface_name) {
        this.interface_name = interface_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
    /**
     * One order in the page, carrying its own product list; it is parcelled on its own through the
     * outer list.
     */
    public static class DataListBean implements Parcelable {

        private String createtime;
        private String logisticalMobile;
        private String logisticalName;
        /**
         * Kept as a double and parcelled with writeDouble and readDouble, so changing its type
         * means changing both of those calls as well.
         */
        private double price;
        private String userId;
        private String ordernum;
        private String state;
        private String orderlistId;
        private List<ProListBean> proList;

        public DataListBean() {
        }

        /**
         * Follows writeToParcel exactly: three strings, the double price, four strings, then the
         * product list. Swapping two adjacent string reads would not fail, but it would put, for
         * example, the ordernum value into state.
         */
        protected DataListBean(Parcel in) {
            createtime = in.readString();
            logisticalMobile = in.readString();
            logisticalName = in.readString();
            price = in.readDouble();
            userId = in.readString();
            ordernum = in.readString();
            state = in.readString();
            orderlistId = in.readString();
            // Allocated before readList for the same reason as dataList, so proList is never null
            // after unparcelling.
            proList = new ArrayList<ProListBean>();
            in.readList(proList,ProListBean.class.getClassLoader());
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

        public String getLogisticalMobile() {
            return logisticalMobile;
        }

        public String getLogisticalName() {
            return logisticalName;
        }

        public String getOrderlistId() {
            return orderlistId;
        }

        public String getOrdernum() {
            return ordernum;
        }

        public double getPrice() {
            return price;
        }

        public List<ProListBean> getProList() {
            return proList;
        }

        public String getState() {
            return state;
        }

        public String getUserId() {
            return userId;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setLogisticalMobile(String logisticalMobile) {
            this.logisticalMobile = logisticalMobile;
        }

        public void setLogisticalName(String logisticalName) {
            this.logisticalName = logisticalName;
        }

        public void setOrderlistId(String orderlistId) {
            this.orderlistId = orderlistId;
        }

        public void setOrdernum(String ordernum) {
            this.ordernum = ordernum;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setProList(List<ProListBean> proList) {
            this.proList = proList;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * Returns 0 because no field holds a file descriptor, which is the only content kind this
         * bit mask reports.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(createtime);
            dest.writeString(logisticalMobile);
            dest.writeString(logisticalName);
            dest.writeDouble(price);
            dest.writeString(userId);
            dest.writeString(ordernum);
            dest.writeString(state);
            dest.writeString(orderlistId);
            // Written last to match the final readList in the Parcel constructor; each product is
            // written through ProListBean.writeToParcel.
            dest.writeList(proList);
        }

        /**
         * Product line of one order, nested inside DataListBean; it is a separate class from
         * OrderDetailData.ProListBean, which has an extra standId field and uses floats.
         */
        public static class ProListBean implements Parcelable {

            private String productIcon;
            /**
             * num, price and unitPrice are stored independently; no total is computed or checked
             * from quantity and unit price here.
             */
            private int num;
            private double price;
            private String productTitle;
            private double unitPrice;
            private String targetName;
            private String standName;
            private String productId;

            public ProListBean() {
            }

            /**
             * Reads string, int, double, string, double and then three strings, the same sequence
             * writeToParcel uses below.
             */
            protected ProListBean(Parcel in) {
                productIcon = in.readString();
                num = in.readInt();
                price = in.readDouble();
                productTitle = in.readString();
                unitPrice = in.readDouble();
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

            public double getPrice() {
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

            public String getStandName() {
                return standName;
            }

            public String getTargetName() {
                return targetName;
            }

            public double getUnitPrice() {
                return unitPrice;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public void setPrice(double price) {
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

            public void setStandName(String standName) {
                this.standName = standName;
            }

            public void setTargetName(String targetName) {
                this.targetName = targetName;
            }

            public void setUnitPrice(double unitPrice) {
                this.unitPrice = unitPrice;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(productIcon);
                dest.writeInt(num);
                dest.writeDouble(price);
                dest.writeString(productTitle);
                dest.writeDouble(unitPrice);
                dest.writeString(targetName);
                dest.writeString(standName);
                dest.writeString(productId);
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(interface_name);
        dest.writeInt(currentPage);
        dest.writeInt(totalPage);
        dest.writeString(info);
        // The flags argument is not passed on because writeList takes none; each element is
        // written with its own writeToParcel.
        dest.writeList(dataList);

    }

}
