/*
 * Opens a page with a view Intent, using the app link when the Facebook app package is installed
 * and the web link otherwise.
 */
package com.talmeren.lib.core.functions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;

public class OpenFacebookPageFunction {
    public static void apply(String fburl, String weburl) {
        Context context = Cocos2dxActivityWrapper.getContext();
        if (context != null) {

            Intent facebookIntent = null;
            try {
                // getPackageInfo throws when the package is missing, and the catch then switches
                // to the web link.
                context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fburl));
            } catch (Exception e) {
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
            }
            context.startActivity(facebookIntent);
        }
    }
}
