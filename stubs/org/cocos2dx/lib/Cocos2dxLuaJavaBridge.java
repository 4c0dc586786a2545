/*
 * Stand-in for the Cocos2d-x Lua bridge, which is not rebuilt: there is no Lua state, so each call
 * is logged under the tag Cocos2dxLuaJavaBridge with the function id and the value that the game's
 * script would receive.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + " " + value);
        // Always 0 here; the engine returns what the Lua function returned.
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
        return 0;
    }
}
