/*
 * Hosts the game as a Cocos2dxActivityWrapper subclass. onCreate publishes the running instance
 * through a static reference and adds a home-screen shortcut. onSetupPlugins registers six plugins
 * under fixed string keys, and gives the in-app billing plugin a key read from the application's
 * manifest meta-data.
 */
package com.talmeren.dominoidonline;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talmeren.lib.bluepay.BluePayPlugin;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.PluginManager;
import com.talmeren.lib.core.takephoto.TakePhotoPlugin;
import com.talmeren.lib.facebook.FacebookPlugin;
import com.talmeren.lib.iab.InAppBillingPlugin;
import com.talmeren.lib.talkingdata.TalkingDataPlugin;
import com.talmeren.lib.xinge.XinGePushPlugin;

public class GameApp extends Cocos2dxActivityWrapper {
	
	/**
	 * Holds the most recent instance once its onCreate has run; getContext casts it back, so it
	 * yields null before that point.
	 */
	public static Context STATIC_REF = null;

	public static Cocos2dxActivityWrapper getContext() {
		return (Cocos2dxActivityWrapper) STATIC_REF;
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		STATIC_REF = this;
		addShortcutIfNeeded(R.string.app_name, R.drawable.icon);
	}

	@Override
	protected void onSetupPlugins(PluginManager manager) {
		
		String GOOGLE_APP_KEY = "";
		
		try {
			// If NameNotFoundException is thrown, the stack trace is printed and billing receives
			// the key's initial value.
			GOOGLE_APP_KEY = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("GOOGLE_APP_KEY");
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
		manager.addPlugin("IN_APP_BILLING", new InAppBillingPlugin(GOOGLE_APP_KEY, true));
		manager.addPlugin("FACEBOOK", new FacebookPlugin());
		manager.addPlugin("XINGE_PUSH", new XinGePushPlugin());
		manager.addPlugin("BLUE_PAY", new BluePayPlugin());
		manager.addPlugin("TALKING_DATA", new TalkingDataPlugin());
		manager.addPlugin("TAKE_PHOTO", new TakePhotoPlugin());
	}

}
