/*
 * Ties a TakePhoto instance to the activity. initialize creates it with this plugin as its result
 * listener and registers an observer that forwards every onActivityResult to it, which is how
 * results come back into TakePhoto. initialize reads getContext, so the plugin has to be added
 * while the activity is being created, when that call already returns the activity.
 */
package com.talmeren.lib.core.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jph.takephoto.app.TakePhoto;
import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;
import com.talmeren.lib.core.LifecycleObserverAdapter;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the TakePhoto object of the running activity. Each taken image's path goes to every kept
 * Lua function, which is then released; a failure or a cancel sends "" the same way.
 */
public class TakePhotoPlugin implements IPlugin, TakePhoto.TakeResultListener {
	protected final String TAG = getClass().getSimpleName();
	protected String id;
	private TakePhoto takePhoto;
	/**
	 * Lua function ids waiting for the next result. Each id is kept for one result only, and a
	 * duplicate id is called and released once per entry.
	 */
	private final List<Integer> takeResultObservers = new ArrayList<Integer>();

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void initialize() {
		Cocos2dxActivityWrapper activity = Cocos2dxActivityWrapper.getContext();
		takePhoto = new TakePhoto(activity, this);
		activity.addObserver(new LifecycleObserverAdapter() {
			@Override
			public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
				// Forwards every activity result, whatever its request code.
				takePhoto.onActivityResult(requestCode, resultCode, data);
			}
		});
	}

	public TakePhoto getTakePhoto() {
		return takePhoto;
	}

	public void addTakeResultObserver(int methodId) {
		takeResultObservers.add(methodId);
	}

	@Override
	public void takeSuccess(String path) {
		notifyTakeResult(path);
	}

	@Override
	public void takeFail(String message) {
		Log.e(TAG, "take failed: " + message);
		notifyTakeResult("");
	}

	private void notifyTakeResult(final String path) {
		// Copies and then clears before posting, so ids added after this point wait for the next
		// result instead of joining this one. With no ids waiting, the posted runnable does
		// nothing.
		final List<Integer> methodIds = new ArrayList<Integer>(takeResultObservers);
		takeResultObservers.clear();
		Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				for (int methodId : methodIds) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(methodId, path);
					// Released right after its single call, because each id serves one result.
					Cocos2dxLuaJavaBridge.releaseLuaFunction(methodId);
				}
			}
		});
	}
}
