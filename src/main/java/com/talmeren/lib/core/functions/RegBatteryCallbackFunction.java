/*
 * Keeps one battery broadcast receiver registered while a Lua callback is set and forwards each
 * battery change to that callback as JSON text. apply swaps the callback: the previous id is
 * released, methodId becomes current, and -1 unregisters the receiver while any other value
 * registers it. isRegisterReceiver stops the receiver from being registered or unregistered twice,
 * both in apply and in unregisterBatteryReceiver.
 */
package com.talmeren.lib.core.functions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class RegBatteryCallbackFunction {

    private static int callbackMethodId = -1;

    private static boolean isRegisterReceiver = false;
    private static BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Power connected and disconnected intents also reach this receiver, but only
            // ACTION_BATTERY_CHANGED produces a callback.
            if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
            {
                final int level = intent.getIntExtra("level",1);
                final int scale = intent.getIntExtra("scale",1);
                int status = intent.getIntExtra("status",-1);
                // A full battery counts as charging; for example, a phone left plugged in at 100%
                // reports true.
                boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING ||status == BatteryManager.BATTERY_STATUS_FULL);
                String isChargingStr = "false";
                if(isCharging)
                    isChargingStr = "true";

                final String finalIsChargingStr = isChargingStr;
                // The runnable runs 300 ms later on the GL thread. callbackMethodId is read at that
                // time, so it may already be -1 or a newer id.
                Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        // With level 57, scale 100 and charging, this sends {"level":57,
                        // "scale":100, "isCharging":true}; isCharging is a bare JSON boolean, not
                        // a quoted string.
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId, "{\"level\":"+level+", \"scale\":"+scale+", \"isCharging\":"+ finalIsChargingStr+"}");
                    }
                },300L);

            }
        }
    };

    public static void apply(int methodId){
    	Context context = Cocos2dxActivityWrapper.getContext();
        // The old function is released before it is replaced, so Lua does not keep a reference to
        // a callback it will never receive.
        if (callbackMethodId != -1){
        	Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
        	callbackMethodId = -1;
        }
		callbackMethodId = methodId;
		
		if (methodId == -1){
	        //清理注册的广播接收器
	        if (isRegisterReceiver){
	            context.unregisterReceiver(batteryChangedReceiver);
	        	isRegisterReceiver = false;
	        }
		}else{
	        if (!isRegisterReceiver){
				  IntentFilter batteryChangedIntentFilter = new IntentFilter();
				  batteryChangedIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
				  batteryChangedIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
				  batteryChangedIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
				  // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
				  // state soon after registering, and Lua sees a first reading without waiting for
				  // a change.
				  context.registerReceiver(batteryChangedReceiver, batteryChangedIntentFilter);
				  isRegisterReceiver = true;
	        }
		}
    }
    
    /**
     * Leaves callbackMethodId in place, so a later apply with an id other than -1 registers the
     * receiver again.
     */
    public static void unregisterBatteryReceiver(){
    	if (isRegisterReceiver){
        	Context context = Cocos2dxActivityWrapper.getContext();
        	context.unregisterReceiver(batteryChangedReceiver);
        	isRegisterReceiver = false;
    	}
    }
}
