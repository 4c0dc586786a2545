/*
 * Stand-in for the AppsFlyer SDK: attribution is an ad service and is not rebuilt. Each event is
 * logged under the tag AppsFlyerLib with its name and values.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only logs; the SDK sends the event to its servers.
        Log.i("AppsFlyerLib", "trackEvent " + eventName + " " + eventValues);
    }
}
