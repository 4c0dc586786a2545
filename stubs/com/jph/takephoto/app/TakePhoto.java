/*
 * Replacement for the TakePhoto library, which is not served, with the members that the game calls:
 * it picks an image document, or picks from the gallery or captures with the camera and then crops
 * with the system's crop activity, compresses the image when compression is on, and hands the
 * resulting file's path to its listener. The activity hands each result on to onActivityResult.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike the TakePhoto library, which reports a cancelled step through a separate takeCancel
 * callback, this replacement's listener has no takeCancel, so any non-OK result for one of its own
 * four request codes reaches takeFail with the message "cancelled". A result with any other
 * request code is ignored, so the activity can pass it every result.
 */
public class TakePhoto {
    public interface TakeResultListener {
        void takeSuccess(String path);

        /** A failure, or a step that the user cancelled. */
        void takeFail(String message);
    }

    private static final int REQUEST_PICK_DOCUMENT = 1001;
    private static final int REQUEST_PICK_GALLERY = 1002;
    private static final int REQUEST_CAPTURE = 1003;
    private static final int REQUEST_CROP = 1004;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private CropOptions cropOptions;
    private Uri outputUri;

    public TakePhoto(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** A null config turns compression off; no progress is shown either way. */
    public void onEnableCompress(CompressConfig config, boolean showProgress) {
        compressConfig = config;
    }

    public void onPickFromDocuments() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_DOCUMENT);
    }

    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        outputUri = outPutUri;
        cropOptions = options;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_GALLERY);
    }

    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        outputUri = outPutUri;
        cropOptions = options;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode < REQUEST_PICK_DOCUMENT || requestCode > REQUEST_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeFail("cancelled");
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_DOCUMENT:
                deliver(data.getData());
                break;
            case REQUEST_PICK_GALLERY:
                crop(data.getData());
                break;
            case REQUEST_CAPTURE:
                crop(outputUri);
                break;
            default:
                deliver(outputUri);
                break;
        }
    }

    private void crop(Uri source) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", cropOptions.aspectX);
        intent.putExtra("aspectY", cropOptions.aspectY);
        intent.putExtra("outputX", cropOptions.outputX);
        intent.putExtra("outputY", cropOptions.outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    private void deliver(Uri image) {
        String path;
        try {
            path = compressConfig == null ? image.getPath() : compress(image);
        } catch (IOException e) {
            listener.takeFail(e.toString());
            return;
        }
        listener.takeSuccess(path);
    }

    private String compress(Uri image) throws IOException {
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(image)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + image);
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (compressConfig.enablePixelCompress && longer > compressConfig.maxPixel) {
            float scale = compressConfig.maxPixel / (float) longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        while (compressConfig.enableQualityCompress && jpeg.size() > compressConfig.maxSize && quality > 10) {
            quality -= 10;
            jpeg.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        }
        File file = new File(activity.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            jpeg.writeTo(out);
        }
        return file.getPath();
    }
}
