/*
 * Starts a background download through DownloadService and relays its progress to a Lua callback.
 * apply packs the url, the save path and a DownloadReceiver into an Intent and starts the service,
 * which reports back through that receiver. Each new percentage waits until the activity is
 * resumed, then runs on the GL thread after a 50 ms delay and is passed to Lua as text. The Lua
 * function is released right after the value 100 or -1 has been delivered, so no later call uses
 * it.
 */
package com.talmeren.lib.core.functions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.utils.DownloadService;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class DownloadFileFunction {
		
    /**
     * @param url
     * @param savepath
     * @param downcallback LuaFunctionId
     */
    public static void apply(String url, String savepath, int downcallback)
    {
        Context context = Cocos2dxActivityWrapper.getContext();
        // Without a context no service is started, and the Lua callback is neither called nor
        // released.
        if(context != null){

            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("url",url);
            intent.putExtra("savepath", savepath);

            DownloadReceiver downloadReceiver = new DownloadReceiver(null, downcallback);
            // ResultReceiver is Parcelable, so it can travel as an Intent extra; the service looks
            // it up under the key "receiver".
            intent.putExtra("receiver", downloadReceiver);
            context.startService(intent);
        }
    }
    /**
     * 接收下载服务回传的进度
     */
    private static class DownloadReceiver extends ResultReceiver {
        private int downCallback = 0;
        /**
         * Last value received from the service, used to drop repeats before anything is posted.
         */
        private int progress = 0;
        /**
         * Last value actually passed to Lua, which keeps queued runnables from calling Lua twice
         * with the same number.
         */
        private int ingl = 0;
        /**
         * Create a new ResultReceive to receive results.  Your
         * {@link #onReceiveResult} method will be called from the thread running
         * <var>handler</var> if given, or from an arbitrary thread if null.
         *
         * @param handler
         */
        public DownloadReceiver(Handler handler, int downCallback) {
            super(handler);
            this.downCallback = downCallback;
        }
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == DownloadService.UPDATE_PROGRESS) {
                final int intprogress = resultData.getInt("progress"); //获取下载进度
                // Repeated values are dropped here; for example, 42 followed by 42 posts only one
                // runnable.
                if(progress != intprogress)
                {
                    progress = intprogress;
                    Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                                @Override
                                public void run() {
                                    // The runnable reads progress when it runs, not when it was
                                    // posted. If 10 and then 11 arrive before either runnable
                                    // runs, both read 11: the first calls Lua with "11", and the
                                    // second finds ingl already 11 and skips.
                                    if(progress != ingl)
                                    {
                                        ingl = progress;
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(downCallback, ingl+"");
                                        // 100 and -1 end the download, so the function id is
                                        // released after its last call.
                                        if (ingl == 100 || ingl == -1){
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(downCallback);
                                        }
                                    }
                                }
                            }, 50L);
                        }
                    });
                }
            }
        }
    }

}
