/*
 * Static shortcuts that post work through the current Cocos2dxActivityWrapper instance to its UI
 * thread, GL thread or resume queue. Each call reads getContext at call time, so an activity must
 * already have been created.
 */
package com.talmeren.lib.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the running activity's UI or GL thread.
 */
public class Cocos2dxActivityUtil {
	public static void runOnUIThread(Runnable r) {
		Cocos2dxActivityWrapper.getContext().runOnUiThread(r);
	}

	public static void runOnGLThread(Runnable r) {
		Cocos2dxActivityWrapper.getContext().runOnGLThread(r);
	}

	public static void runOnGLThreadDelay(final Runnable r, long delayMillis) {
		// The delay is counted on the main looper, and only after it has passed is the runnable
		// posted to the GL thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnGLThread(r);
			}
		}, delayMillis);
	}

	/**
	 * Runs r now if the activity is resumed, else at its next resume.
	 */
	public static void runOnResumed(Runnable r) {
		Cocos2dxActivityWrapper.getContext().runOnResumed(r);
	}
}
