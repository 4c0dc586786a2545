/*
 * Drives the game's two image functions through the TakePhoto replacement and checks what Lua
 * receives. pickItem plays the user choosing a dialog item. answer plays the other app: it hands a
 * result back to the activity and returns whatever activity is started next. The first test walks
 * capture then crop, then gallery then a cancelled crop. The second writes a large PNG, picks it
 * as a document and checks the compressed file's size and dimensions.
 */
package com.talmeren.dominoidonline;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.talmeren.lib.core.functions.PickImageFunction;
import com.talmeren.lib.core.functions.PickupPicFunction;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class TakePhotoTest extends RunningGame {

    /**
     * Android's media provider, which a capture intent asks to turn its file:// output into a media
     * Uri when the app targets SDK 23.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return scanned;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Shows the photo dialog for Lua function id, picks item which and returns what it started. */
    private Intent pickItem(int id, int which) {
        // The id passed here is the one that later appears in "call ID" and "release ID".
        PickImageFunction.apply(id);
        // Runs anything the function posted to the main looper before the latest dialog is looked
        // up.
        idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(asList("Take a photo", "Choose from gallery"), asList(shadowOf(dialog).getItems()));
        // Item 0 takes a photo and item 1 chooses from the gallery, in the order asserted above.
        shadowOf(dialog).clickOnItem(which);
        // getNextStartedActivityForResult removes the intent from the queue, so later lookups see
        // only later starts.
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    /** Answers the activity that TakePhoto started, and returns the one it starts next. */
    private Intent answer(Intent started, int resultCode, Intent data) {
        // receiveResult finds the request code this intent was started with and calls the
        // activity's onActivityResult with it and the given result.
        shadowOf(game).receiveResult(started, resultCode, data);
        idle(0);
        ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
        // null means nothing else was started, as after the crop step.
        return next == null ? null : next.intent;
    }

    @Test
    public void pickImageCapturesOrPicksThenCropsToASquare() {
        // Registered before pickItem, so that the capture started there can reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Intent capture = pickItem(21, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture returns no data; TakePhoto then crops the output Uri it gave the camera.
        Intent crop = answer(capture, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri photo = crop.getData();
        assertTrue(photo.getPath(), photo.getPath().endsWith(".jpg"));
        // The crop reads and writes the same .jpg.
        assertEquals(photo, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The 1:1 aspect and the 100 x 100 output come from the game's CropOptions, read back from
        // the crop intent's extras.
        assertEquals(asList(1, 1, 100, 100), asList(crop.getIntExtra("aspectX", 0), crop.getIntExtra("aspectY", 0),
                crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0)));
        // A successful crop delivers the output Uri's path and starts nothing more.
        assertEquals(null, answer(crop, Activity.RESULT_OK, null));
        assertEquals(asList("call 21 " + photo.getPath(), "release 21"), lua());

        Intent pick = pickItem(22, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // From the gallery, the picked Uri itself becomes the crop's source.
        crop = answer(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, crop.getData());
        // Cancelling the crop still calls Lua, with an empty value, and then releases the
        // function.
        answer(crop, Activity.RESULT_CANCELED, null);
        // subList(2, 4) skips the two entries left by the capture run earlier in this test.
        assertEquals(asList("call 22 ", "release 22"), lua().subList(2, 4));
    }

    @Test
    public void pickupPicCompressesThePickedDocument() throws Exception {
        // Each pixel's colour varies with x and y, so the image does not encode down to a trivial
        // size.
        Bitmap big = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 1600; x++) {
            for (int y = 0; y < 1000; y++) {
                big.setPixel(x, y, Color.rgb(x % 256, y % 256, (x * y) % 256));
            }
        }
        File image = new File(game.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        PickupPicFunction.apply(31);
        // Runs anything the function posted before the started activity is looked up.
        idle(0);
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // This answer starts nothing: TakePhoto compresses at once, and answer runs the looper, so
        // Lua has been called before the log is read.
        answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        // The value after "call 31 " is the compressed file's path.
        String path = lua().get(0).substring("call 31 ".length());
        assertEquals("release 31", lua().get(1));
        File compressed = new File(path);
        // The file must be non-empty and at most 20 x 1024 = 20480 bytes.
        assertTrue(compressed.length() + " bytes", compressed.length() > 0 && compressed.length() <= 20 * 1024);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // 1600 x 1000 scaled to 800 x 500 gives a scale of 800 / 1600 = 0.5 on the longer side, so
        // the game's maxPixel is 800.
        assertEquals(asList(800, 500), asList(bounds.outWidth, bounds.outHeight));
    }
}
