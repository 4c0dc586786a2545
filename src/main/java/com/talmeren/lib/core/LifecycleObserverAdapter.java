/*
 * Base class for activity callback listeners. Every method is empty, so a subclass overrides only
 * what it needs. Cocos2dxActivityWrapper forwards each callback to each observer after its own
 * super call.
 */
package com.talmeren.lib.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity callbacks that do nothing; a plugin overrides the ones it needs and adds itself with
 * Cocos2dxActivityWrapper.addObserver.
 */
public class LifecycleObserverAdapter {
	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
										   int[] grantResults) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
