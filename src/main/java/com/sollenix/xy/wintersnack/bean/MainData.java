package com.sollenix.xy.wintersnack.bean;

import java.util.List;

/**
 * Catalog of one county: categories in dataList, each with its products, and a product's specs in
 * standList (empty or missing for a plain product).
 */
public class MainData {

    private String status;
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public String getStatus() {
        return status;
    }

    /**
     * One category: its name in the menu and its products.
     */
    public static class DataListBean {

        private String name;
        private List<ProdListBean> prodList;

        public String getName() {
            return name;
        }

        public List<ProdListBean> getProdList() {
            return prodList;
        }

        /**
         * One product. icon is a file name on the image host.
         */
        public static class ProdListBean {

            private String productId;
            private String name;
            private double price;
            private String targetName;
            private String icon;
            private List<StandListBean> standList;

            public String getIcon() {
                return icon;
            }

            public String getName() {
                return name;
            }

            public double getPrice() {
                return price;
            }

            public String getProductId() {
                return productId;
            }

            public List<StandListBean> getStandList() {
                return standList;
            }

            public String getTargetName() {
                return targetName;
            }

            /**
             * One spec of a product, with its own price.
             */
            public static class StandListBean {

                private String productstandId;
                private String title;
                private double price;

                public double getPrice() {
                    return price;
                }

                public String getProductstandId() {
                    return productstandId;
                }

                public String getTitle() {
                    return title;
                }
            }
        }
    }
}
