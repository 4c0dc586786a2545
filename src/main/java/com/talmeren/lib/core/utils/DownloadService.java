/*
 * IntentService that handles one download request at a time. It opens an HTTP connection, copies
 * the body to the save path in 8 KB chunks and reports percentages to the caller's ResultReceiver.
 * Queued intents run in order on the service's worker thread, so two downloads never overlap
 * within it.
 */
package com.talmeren.lib.core.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the extra "url" into the file "savepath" on its worker thread, and sends the
 * ResultReceiver "receiver" the result code UPDATE_PROGRESS with the int "progress" in percent as
 * the bytes arrive, 100 once the file is whole, and -1 on any failure.
 */
public class DownloadService extends IntentService {
    public static final int UPDATE_PROGRESS = 2014;
    private static final String TAG = "DownloadService";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String savePath = intent.getStringExtra("savepath");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength returns -1 when the server sends no length, and the loop then
            // reports no intermediate progress. Using long keeps total * 100 from overflowing.
            long length = connection.getContentLength();
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(savePath)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    total += count;
                    // No percentage is sent once total reaches length, so 100 comes only from the
                    // final send after the streams close. For example, a first read of 8192 bytes
                    // out of 300000 sends 8192 * 100 / 300000 = 2.
                    if (length > 0 && total < length) {
                        sendProgress(receiver, (int) (total * 100 / length));
                    }
                }
            } finally {
                // Disconnects whether the copy succeeded or threw, and before the outcome is
                // reported.
                connection.disconnect();
            }
            sendProgress(receiver, 100);
        } catch (IOException e) {
            Log.e(TAG, "download of " + url + " failed", e);
            sendProgress(receiver, -1);
        }
    }

    private static void sendProgress(ResultReceiver receiver, int progress) {
        Bundle resultData = new Bundle();
        resultData.putInt("progress", progress);
        receiver.send(UPDATE_PROGRESS, resultData);
    }
}
