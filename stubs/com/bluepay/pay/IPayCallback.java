/*
 * Stand-in for the BluePay SDK, a billing service that is not rebuilt: the answer to a payment.
 */
package com.bluepay.pay;

public abstract class IPayCallback {
    public abstract void onFinished(BlueMessage msg);
}
