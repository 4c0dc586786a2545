/*
 * Plugin stub that stores the key and flag given to its constructor. When PluginManager
 * initializes it, it logs "initialize" with its id under the class-name tag, which the startup
 * test checks.
 */
package com.talmeren.lib.iab;

import android.util.Log;

import com.talmeren.lib.core.IPlugin;

/**
 * Registered as IN_APP_BILLING. Nothing in the game calls this service, so the plugin keeps its id,
 * the billing key and the debug flag it is given, and sets nothing up.
 */
public class InAppBillingPlugin implements IPlugin {
	protected final String TAG = getClass().getSimpleName();
	protected String id;
	protected final String publicKey;
	protected final boolean debug;

	public InAppBillingPlugin(String publicKey, boolean debug) {
		this.publicKey = publicKey;
		this.debug = debug;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void initialize() {
		Log.d(TAG, "initialize " + id);
	}
}
