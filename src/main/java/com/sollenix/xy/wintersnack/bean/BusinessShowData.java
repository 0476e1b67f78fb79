package com.sollenix.xy.wintersnack.bean;

import java.util.List;

/**
 * Shops of one county, each with its pictures.
 */
public class BusinessShowData {

    private String status;
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public String getStatus() {
        return status;
    }

    /**
     * One shop: title, address and its pictures in imgList.
     */
    public static class DataListBean {

        private String title;
        private String address;
        private List<ImgListBean> imgList;

        public String getAddress() {
            return address;
        }

        public List<ImgListBean> getImgList() {
            return imgList;
        }

        public String getTitle() {
            return title;
        }

        /**
         * One picture: a file name on the image host and the caption under it.
         */
        public static class ImgListBean {

            private String img;
            private String title;

            public String getImg() {
                return img;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
