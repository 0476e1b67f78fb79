package com.sollenix.xy.wintersnack.bean;

/**
 * One cart line of an order, sent as JSON. For a product with specs, id is the product id and
 * standid the spec id; a plain product leaves standid and standName null.
 */
public class SelectorGoods {

    private String id;
    private String standid;
    private String num;
    private String standName;

    public void setId(String id) {
        this.id = id;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setStandName(String standName) {
        this.standName = standName;
    }

    public void setStandid(String standid) {
        this.standid = standid;
    }
}
