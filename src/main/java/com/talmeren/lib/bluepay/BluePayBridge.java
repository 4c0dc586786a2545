/*
 * Lua reaches the BLUE_PAY plugin through these static methods. Each payment call moves to the UI
 * thread and looks the plugin up there. callCallback turns a result map into a JSON string and
 * hands it, on the GL thread, to the Lua function stored by setCallback. There is one static
 * callbackMethodId, so a single Lua function receives every payment's result.
 */
package com.talmeren.lib.bluepay;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

import java.util.Map;

/**
 * The Lua side of the BLUE_PAY plugin: payments go to the plugin on the UI thread, and each result
 * goes to the kept Lua function as one JSON object on the GL thread.
 */
public class BluePayBridge {
	/**
	 * -1 marks that no Lua function is held, and setCallback compares against it before releasing
	 * anything.
	 */
	private static int callbackMethodId = -1;

	public static void setCallback(int methodId) {
		// Releases the previous function so that replacing the callback does not keep the old one.
		// Passing -1, as the test teardown does, releases the current function and leaves none
		// held.
		if (callbackMethodId != -1) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
		}
		callbackMethodId = methodId;
	}

	private static BluePayPlugin getPlugin() {
		return (BluePayPlugin) Cocos2dxActivityWrapper.getContext().getPluginManager().getPlugin("BLUE_PAY");
	}

	public static void makePurchase(final String transactionId, final String currency, final String price,
									final int smsId, final String propsName) {
		Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				getPlugin().makePurchase(transactionId, currency, price, smsId, propsName);
			}
		});
	}

	public static void payByCashcard(final String customId, final String transactionId, final String propsName,
									 final String publisher, final String cardNo, final String serialNo) {
		Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				getPlugin().payByCashcard(customId, transactionId, propsName, publisher, cardNo, serialNo);
			}
		});
	}

	public static void callCallback(Map<String, String> data) {
		// Serialized on the calling thread, so the map is read before the thread hop and the GL
		// runnable carries only the finished string. A map {resultCode=2} arrives in Lua as
		// {"resultCode":"2"}.
		final String json = new JSONObject(data).toString();
		Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// callbackMethodId is read when the runnable runs, not when it was posted, so a
				// setCallback between the two sends the result to the new function.
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId, json);
			}
		});
	}
}
