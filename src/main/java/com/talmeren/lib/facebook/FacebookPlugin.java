/*
 * Plugin stub whose setId stores the id and whose initialize only logs "initialize" and that id
 * under the class-name tag.
 */
package com.talmeren.lib.facebook;

import android.util.Log;

import com.talmeren.lib.core.IPlugin;

/**
 * Registered as FACEBOOK. Nothing in the game calls this service, so the plugin keeps its id and sets
 * nothing up.
 */
public class FacebookPlugin implements IPlugin {
	protected final String TAG = getClass().getSimpleName();
	protected String id;

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void initialize() {
		Log.d(TAG, "initialize " + id);
	}
}
