/*
 * Lets the player pick an image from documents, with compression on, and registers methodId as the
 * Lua observer on the TAKE_PHOTO plugin. The compression settings are applied on the UI thread
 * just before the picker opens.
 */
package com.talmeren.lib.core.functions;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.takephoto.TakePhotoPlugin;
import com.jph.takephoto.compress.CompressConfig;

public class PickupPicFunction {
	private static final String TAG = PickupPicFunction.class.getSimpleName();

	private static int callbackMethodId = -1;

	public static void apply(int methodId) {
		final TakePhotoPlugin takePhoto = (TakePhotoPlugin) Cocos2dxActivityWrapper.getContext().getPluginManager().getPlugin("TAKE_PHOTO");
		takePhoto.addTakeResultObserver(methodId);
		
		Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// 压缩参数配置
				final CompressConfig compressConfig = new CompressConfig.Builder()
				.setMaxPixel(800)
				.setMaxSize(20 * 1024)
				.enableQualityCompress(true)
				.enablePixelCompress(true)
				.create();
			
				// Caps the longest side at 800 px and the target size at 20 * 1024 bytes, with
				// both quality and pixel compression enabled.
				takePhoto.getTakePhoto().onEnableCompress(compressConfig, true);
				
				takePhoto.getTakePhoto().onPickFromDocuments();
			}
		});
	}
}
