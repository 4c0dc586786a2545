/*
 * Base activity that owns the plugin setup and passes activity callbacks on to registered
 * observers. onCreate publishes the instance, builds the PluginManager and lets the subclass add
 * plugins, which may register LifecycleObserverAdapters. Those observers then receive onCreate and
 * every later permission or activity result, in the order they were registered. A queue guarded by
 * its own lock holds runnables until the activity is resumed. A shared preference keeps the
 * home-screen shortcut request to a single time while that preference is kept.
 */
package com.talmeren.lib.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.talmeren.lib.core.functions.RegBatteryCallbackFunction;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine activity with plugins: the running instance, its PluginManager and the lifecycle
 * observers that the plugins add.
 */
public abstract class Cocos2dxActivityWrapper extends Cocos2dxActivity {
	private static final String PREFS = "Cocos2dxActivityWrapper";
	private static final String SHORTCUT_ADDED = "shortcut_added";

	/**
	 * Static so that static helpers and plugins can reach the activity without holding a
	 * reference. It points at the most recently created instance and is not cleared on destroy.
	 */
	private static Cocos2dxActivityWrapper instance = null;

	private PluginManager pluginManager;
	/**
	 * Filled during onSetupPlugins and afterwards. An observer added after a callback has fired
	 * does not get that callback replayed.
	 */
	private final List<LifecycleObserverAdapter> observers = new ArrayList<LifecycleObserverAdapter>();
	/**
	 * onResumedQueue and resumed are only read or written while the onResumedQueue lock is held.
	 */
	private final List<Runnable> onResumedQueue = new ArrayList<Runnable>();
	private boolean resumed = false;

	public static Cocos2dxActivityWrapper getContext() {
		return instance;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void addObserver(LifecycleObserverAdapter observer) {
		observers.add(observer);
	}

	protected abstract void onSetupPlugins(PluginManager manager);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the plugins, which reach the activity through getContext while they initialize.
		instance = this;
		pluginManager = new PluginManager();
		// Observers that plugins register from their initialize calls are already in the list when
		// the loop below runs, so they also receive this onCreate.
		onSetupPlugins(pluginManager);
		for (LifecycleObserverAdapter observer : observers) {
			observer.onCreate(this, savedInstanceState);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (LifecycleObserverAdapter observer : observers) {
			observer.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (LifecycleObserverAdapter observer : observers) {
			observer.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		List<Runnable> queued;
		synchronized (onResumedQueue) {
			resumed = true;
			// Copies and clears the queue under the lock but runs the runnables outside it. The
			// lock is therefore not held while they execute, and other threads calling
			// runOnResumed are not blocked by them.
			queued = new ArrayList<Runnable>(onResumedQueue);
			onResumedQueue.clear();
		}
		for (Runnable r : queued) {
			r.run();
		}
	}

	@Override
	protected void onPause() {
		synchronized (onResumedQueue) {
			// Cleared before super.onPause, so runnables posted from this point on wait for the
			// next resume.
			resumed = false;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the battery receiver before the activity goes away. The battery test expects
		// no Lua calls after destroy.
		RegBatteryCallbackFunction.unregisterBatteryReceiver();
		super.onDestroy();
	}

	/**
	 * Runs r now if the activity is resumed, else at its next resume.
	 */
	void runOnResumed(Runnable r) {
		synchronized (onResumedQueue) {
			if (!resumed) {
				onResumedQueue.add(r);
				return;
			}
		}
		// Runs on the caller's thread, outside the lock. A queued runnable instead runs on
		// whichever thread calls onResume.
		r.run();
	}

	/**
	 * Asks the launcher once for a home-screen shortcut to this activity; a preference records that
	 * it was asked, so later launches ask no more.
	 */
	protected void addShortcutIfNeeded(int nameRes, int iconRes) {
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		// The flag is set only after the broadcast below, so a request that the launcher ignores
		// is still never repeated.
		if (prefs.getBoolean(SHORTCUT_ADDED, false)) {
			return;
		}
		Intent launch = new Intent(this, getClass());
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(nameRes));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, iconRes));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra("duplicate", false);
		sendBroadcast(shortcut);
		// apply writes to disk asynchronously but updates the in-memory value at once, so a second
		// call in the same process already sees true.
		prefs.edit().putBoolean(SHORTCUT_ADDED, true).apply();
	}
}
