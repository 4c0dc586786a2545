/*
 * Runnable that rebuilds a newer APK from the installed one. It reads the running package's code
 * path and the patch fully into memory, lets jbsdiff's Patch write the result to newApkPath, and
 * reports through the handler so the caller can react on the handler's thread. It reads getContext
 * when run, so an activity must exist at that point.
 */
package com.talmeren.lib.core.utils;

import android.os.Handler;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import io.sigpipe.jbsdiff.Patch;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Applies a bsdiff patch to the installed APK and writes the new APK, then sends the handler the
 * message 0 on success or 1 on failure.
 */
public class PatchThread implements Runnable {
    private final String newApkPath;
    private final String patchPath;
    private final Handler handler;

    public PatchThread(String newApkPath, String patchPath, Handler handler) {
        this.newApkPath = newApkPath;
        this.patchPath = patchPath;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Starts as success. Any exception while reading, patching or writing, including one from
        // a corrupt patch file, switches it to 1.
        int what = 0;
        String oldApkPath = Cocos2dxActivityWrapper.getContext().getPackageCodePath();
        try (OutputStream out = new FileOutputStream(newApkPath)) {
            Patch.patch(readFile(oldApkPath), readFile(patchPath), out);
        } catch (Exception e) {
            Log.e("PatchThread", "patching " + oldApkPath + " with " + patchPath + " failed", e);
            what = 1;
        }
        // Sent in every case and only after the output stream has closed, so on 0 the new file is
        // complete.
        handler.sendEmptyMessage(what);
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        // The buffer is sized from the file length, and readFully fills all of it or throws
        // EOFException if the file turns out shorter.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }
}
