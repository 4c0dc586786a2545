package com.talmeren.lib.core.functions;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.utils.UnZipper;

import java.util.Observable;
import java.util.Observer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class UNZipFunction {

    public static void apply(String filepath, String unzippath, final int callback) {

        UnZipper unzipper = new UnZipper(filepath,unzippath);
        // The first notification ends the callback: Lua receives the Integer result as a string,
        // and then the function is released.
        Observer obs = new Observer() {

            @Override
            public void update(Observable arg0, final Object arg1) {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // arg1 must be an Integer, or the cast throws on the GL thread.
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, ((Integer)arg1)+"");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                    }
                });
            }
        };
        unzipper.addObserver(obs);
        unzipper.unzip();
    }
}
