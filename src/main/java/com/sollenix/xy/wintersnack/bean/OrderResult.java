package com.sollenix.xy.wintersnack.bean;

/**
 * Reply of addOrder: the new order, and isPay true when the red packet already paid it.
 */
public class OrderResult {

    private String status;
    private String info;
    private boolean isPay;
    private OrderBean order;

    public String getInfo() {
        return info;
    }

    public OrderBean getOrder() {
        return order;
    }

    public String getStatus() {
        return status;
    }

    public boolean isIsPay() {
        return isPay;
    }

    /**
     * The order as the pay screen shows it: number, amount to pay, title and description.
     */
    public static class OrderBean {

        private String ordernum;
        private double price;
        private String name;
        private String title;

        public String getName() {
            return name;
        }

        public String getOrdernum() {
            return ordernum;
        }

        public double getPrice() {
            return price;
        }

        public String getTitle() {
            return title;
        }
    }
}
