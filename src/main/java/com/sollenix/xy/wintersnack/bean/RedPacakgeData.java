package com.sollenix.xy.wintersnack.bean;

/**
 * Text page of the server (about us, service terms or red packet), as HTML in about.value; for
 * the red packet page money is the user's red-packet amount.
 */
public class RedPacakgeData {

    private String status;
    private double money;
    private AboutBean about;

    public AboutBean getAbout() {
        return about;
    }

    public double getMoney() {
        return money;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The page's HTML.
     */
    public static class AboutBean {

        private String value;

        public String getValue() {
            return value;
        }
    }
}
