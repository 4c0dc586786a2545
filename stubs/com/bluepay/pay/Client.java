/*
 * Stand-in for the BluePay SDK, a billing service that is not rebuilt: init answers "200", or what
 * a test's own call to answerInitWith sets.
 */
package com.bluepay.pay;

import android.content.Context;

import com.bluepay.interfaceClass.BlueInitCallback;

public class Client {
    private static String initAnswer = "200";

    /** For tests only. */
    public static void answerInitWith(String loginResult) {
        initAnswer = loginResult;
    }

    public static void init(Context context, BlueInitCallback callback) {
        callback.initComplete(initAnswer, "BluePay stand-in init " + initAnswer);
    }
}
