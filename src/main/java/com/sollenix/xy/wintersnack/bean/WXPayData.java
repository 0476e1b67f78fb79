/*
 * A read-only holder: there are no setters or constructor arguments, so each field keeps whatever
 * value the reply parser put into it.
 */
package com.sollenix.xy.wintersnack.bean;

/**
 * WeChat prepay reply of the server for one order; the fields fill a PayReq.
 */
public class WXPayData {

    private String status;
    private String info;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * package is a Java keyword, so the field for that WeChat parameter cannot use that name.
     */
    private String packageValue;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getInfo() {
        return info;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
