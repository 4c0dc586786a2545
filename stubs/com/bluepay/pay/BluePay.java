/*
 * Stand-in for the BluePay SDK, a billing service that is not rebuilt. No payment is made: every
 * payment answers UNPAID, which is none of 200 (paid), 201 (pending) and 603 (cancelled), with the
 * props name and price it was given. Only a test's own call to answerPaymentsWith sets another code.
 * Each payment is logged under the tag BluePaySDK.
 */
package com.bluepay.pay;

import android.app.Activity;
import android.util.Log;

public class BluePay {
    public static final int UNPAID = 400;
    private static final String TAG = "BluePaySDK";
    private static final BluePay instance = new BluePay();
    private static int paymentCode = UNPAID;
    private static boolean landscape = true;
    private static boolean showCardLoading = true;

    public static BluePay getInstance() {
        return instance;
    }

    /** For tests only. */
    public static void answerPaymentsWith(int code) {
        paymentCode = code;
    }

    public static void setLandscape(boolean isLandscape) {
        landscape = isLandscape;
    }

    public static void setShowCardLoading(boolean show) {
        showCardLoading = show;
    }

    public void payBySMS(Activity activity, String transactionId, String currency, String price, int smsId,
                         String propsName, boolean showLoading, IPayCallback callback) {
        Log.i(TAG, "payBySMS " + transactionId + " " + currency + " " + price + " " + smsId + " " + propsName
                + " landscape=" + landscape);
        callback.onFinished(new BlueMessage(paymentCode, "no payment is made by the stand-in", propsName, price));
    }

    public void payByCashcard(Activity activity, String customId, String transactionId, String propsName,
                              String publisher, String cardNo, String serialNo, IPayCallback callback) {
        Log.i(TAG, "payByCashcard " + publisher + " " + transactionId + " " + propsName
                + " cardLoading=" + showCardLoading);
        callback.onFinished(new BlueMessage(paymentCode, "no payment is made by the stand-in", propsName, null));
    }
}
