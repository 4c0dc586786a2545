/*
 * Forwards game events, each named by a string and described by a JSON payload, to AppsFlyer as
 * its standard events. callLuaEventLogger parses the payload and matches one of four known event
 * names. It copies the needed JSON fields into an af_* parameter map and tracks that map against
 * the application context. Unknown names are only logged.
 */
package com.talmeren.lib.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsflyerBridge {
    private static final String TAG = AppsflyerBridge.class.getSimpleName();
    
    public static void callLuaEventLogger(String pEventName, String pPayload){

        Log.d(TAG, "callLuaEventLogger inside[]"+ pEventName + "[]"+ pPayload);
        // The application context comes from the wrapper's static accessor, so that accessor must
        // return an activity before any event is logged.
        Context context = Cocos2dxActivityWrapper.getContext().getApplicationContext(); 
        try {
            JSONObject json = new JSONObject(pPayload);

            if (pEventName.equals("EVENT_NAME_COMPLETED_REGISTRATION")) {   
                String registrationMethod = json.getString("registrationMethod");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_registration_method", registrationMethod);
                AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", eventValue);    
            }

            else if (pEventName.equals("EVENT_NAME_COMPLETED_TUTORIAL")) {   
                String contentId = json.getString("contentId");
                boolean success = json.getBoolean("success");
                
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_success", success);
                eventValue.put("af_content_id", contentId);
                AppsFlyerLib.getInstance().trackEvent(context, "af_tutorial_completion", eventValue);    
            }

            else if (pEventName.equals("EVENT_NAME_PURCHASED")) {   
                // A payload such as {"purchaseAmount":4.99,"currency":"USD"} yields af_revenue
                // 4.99 and af_currency USD, while content type and id are always chips and 1.
                Double purchaseAmount = json.getDouble("purchaseAmount");
                String currency = json.getString("currency");
                
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", purchaseAmount);
                eventValue.put("af_content_type", "chips");
                eventValue.put("af_content_id", "1");
                eventValue.put("af_currency", currency);
                AppsFlyerLib.getInstance().trackEvent(context, "af_purchase" , eventValue );    
            }

            else if (pEventName.equals("EVENT_NAME_ACHIEVED_LEVEL")) {   
                int level = json.getInt("level");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_level", level);
                // The level number is reported both as the level and as the score.
                eventValue.put("af_score", level);
                AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);    
            }

            else {
                Log.d(TAG, "not eventName"); 
            }
        } catch(JSONException e) {
            Log.d(TAG, "JSONException catch");
            e.printStackTrace();
        }
     
    }
}
