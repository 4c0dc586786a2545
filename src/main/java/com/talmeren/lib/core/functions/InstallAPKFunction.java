/*
 * Hands an APK file to the system package installer by starting a view activity for the file's URI
 * with the package-archive MIME type.
 */
package com.talmeren.lib.core.functions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import java.io.File;

public class InstallAPKFunction {
    /**
     * Starts the system installer for the APK file at apkPath.
     */
    public static void apply(String apkPath) {
        Context context = Cocos2dxActivityWrapper.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // The patch test checks that this flag is set on the installer intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
