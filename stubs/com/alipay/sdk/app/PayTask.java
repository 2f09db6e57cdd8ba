// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing): pay answers unpaid, a cancel
// (resultStatus 6001), unless a test makes it answer paid with setAnswerPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays an order given as Alipay's signed order string; blocks until the payer returns.
 */
public class PayTask {

    private static volatile boolean answerPaid;

    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Unlike Alipay's PayTask, this never opens a payer or blocks.
     */
    public String pay(String orderInfo) {
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
