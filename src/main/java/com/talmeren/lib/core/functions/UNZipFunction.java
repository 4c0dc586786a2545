/*
 * Unzips an archive with UnZipper and hands the result it reports to a Lua callback. The observer
 * is attached before unzip() is called, and each notification is forwarded to Lua on the GL
 * thread.
 */
package com.talmeren.lib.core.functions;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.utils.UnZipper;

import java.util.Observable;
import java.util.Observer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class UNZipFunction {

    public static void apply(String filepath, String unzippath, final int callback) {

        UnZipper unzipper = new UnZipper(filepath,unzippath);
        Observer obs = new Observer() {

            @Override
            public void update(Observable observable, final Object result) {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // result+"" turns any object into text, including null, which becomes
                        // "null"; the function is released right after this call.
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result+"");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                    }
                });
            }
        };
        unzipper.addObserver(obs);
        unzipper.unzip();
    }
}
