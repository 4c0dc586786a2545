/*
 * Lets the player take or choose a photo cropped to a square and routes the result to a Lua
 * observer. apply registers methodId with the TAKE_PHOTO plugin, turns compression off and builds
 * 1:1 crop options with a 100x100 output. It then shows a dialog on the UI thread, where the
 * chosen item starts a camera capture or a gallery pick. Either way, the result is written to a
 * new timestamped file in external storage.
 */
package com.talmeren.lib.core.functions;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.R;
import com.talmeren.lib.core.takephoto.TakePhotoPlugin;
import com.jph.takephoto.model.CropOptions;

import java.io.File;

public class PickImageFunction {
	private static final String TAG = PickImageFunction.class.getSimpleName();

	public static void apply(int methodId) {
		 final TakePhotoPlugin takePhoto = (TakePhotoPlugin) Cocos2dxActivityWrapper.getContext().getPluginManager().getPlugin("TAKE_PHOTO");
		 takePhoto.addTakeResultObserver(methodId);
		
		// A null config with false leaves the picked image uncompressed.
		takePhoto.getTakePhoto().onEnableCompress(null, false);

		final CropOptions.Builder cropOptionsBuilder =  new CropOptions.Builder();
		cropOptionsBuilder.setAspectX(1).setAspectY(1);
		cropOptionsBuilder.setOutputX(100).setOutputY(100);
		cropOptionsBuilder.setWithOwnCrop(false);
		 
		Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivityWrapper.getContext(), R.style.AppCompatDialogTheme);
				builder.setTitle(R.string.select_photo);
				// Cancel has no listener, so it only dismisses the dialog.
				builder.setNegativeButton(R.string.cancel_take, null);
				builder.setItems(R.array.take_pic, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 这里item是根据选择的方式，在dialog中展示的内容
						//创建拍照存储的图片文件
						File imageFile = new File(Environment.getExternalStorageDirectory(),
		                		"temp_head_image" + System.currentTimeMillis() + ".jpg");
		                // which is the index in R.array.take_pic: 0 captures with the camera, 1
		                // picks from the gallery, and any other index does nothing.
		                switch (which) {
		                    case 0:
		                    	// create() builds a fresh CropOptions from the shared builder for
		                    	// each pick.
		                    	takePhoto.getTakePhoto().onPickFromCaptureWithCrop(Uri.fromFile(imageFile), cropOptionsBuilder.create());
		                        break;
		                    case 1:
		                    	takePhoto.getTakePhoto().onPickFromGalleryWithCrop(Uri.fromFile(imageFile), cropOptionsBuilder.create());
		                        break;
		                    default:
		                        break;
		                }
					}
				});
				builder.show();
			}
		});
	}
}
