package com.sollenix.xy.wintersnack.bean;

import java.util.List;

/**
 * Areas under one parent: provinces, a province's cities or a city's counties.
 */
public class CityData {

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
     * One area; id is the PARENT_ID of the next level, or the COUNTY_ID for a county.
     */
    public static class DataListBean {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
