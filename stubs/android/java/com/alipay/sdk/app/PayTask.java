package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask). Alipay is a billing service
 * whose SDK no package registry serves, so this class pays nothing: pay() answers as Alipay does
 * when the user cancels (resultStatus 6001), and the order stays unpaid. A test that needs a paid
 * answer sets it with setNextResult; the app's code never calls that.
 */
public class PayTask {

    /** Alipay's answer when the user leaves the payment without paying. */
    public static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the answer of the next pay() call, used once; e.g.
     * "resultStatus={9000};memo={};result={...}" for a paid order.
     */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /**
     * Like Alipay's, it blocks while the payment runs, so callers call it off the main thread.
     */
    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            String result = nextResult != null ? nextResult : RESULT_CANCELLED;
            nextResult = null;
            return result;
        }
    }
}
