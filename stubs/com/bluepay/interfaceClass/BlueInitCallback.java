/*
 * Stand-in for the BluePay SDK, a billing service that is not rebuilt: the answer to Client.init.
 */
package com.bluepay.interfaceClass;

public interface BlueInitCallback {
    void initComplete(String loginResult, String resultDesc);
}
