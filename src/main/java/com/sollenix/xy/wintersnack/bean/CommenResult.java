package com.sollenix.xy.wintersnack.bean;

/**
 * Plain reply of the server: status "200" on success and a message in info. sendCode and
 * findUserByMobile also carry the SMS code, and findUserByMobile the user's id.
 */
public class CommenResult {

    private String status;
    private String info;
    private String code;
    private String userId;

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }
}
