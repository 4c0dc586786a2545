/*
 * Stand-in for the BluePay SDK, a billing service that is not rebuilt: the result of a payment.
 */
package com.bluepay.pay;

public class BlueMessage {
    private final int code;
    private final String desc;
    private final String propsName;
    private final String price;

    BlueMessage(int code, String desc, String propsName, String price) {
        this.code = code;
        this.desc = desc;
        this.propsName = propsName;
        this.price = price;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getPropsName() {
        return propsName;
    }

    public String getPrice() {
        return price;
    }

    /** The stand-in makes no offline payment, so there is never a code to pay at a counter. */
    public String getOfflinePaymentCode() {
        return null;
    }
}
