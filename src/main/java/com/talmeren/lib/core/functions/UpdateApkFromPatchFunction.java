package com.talmeren.lib.core.functions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.utils.PatchThread;

public class UpdateApkFromPatchFunction {

    /**
     * path is static and holds the latest apply call's directory; each handler installs from the
     * mypath of the call that started its patch.
     */
    private static String path;

    /**
     *
     * @param patchapkpath 升级补丁包安装包地址
     * @param mypath 新安装包所在目录
     * @throws PackageManager.NameNotFoundException
     */
    public static void apply(String patchapkpath, final String mypath) throws PackageManager.NameNotFoundException {
        Context context = Cocos2dxActivityWrapper.getContext();
        if(context != null){
            final String packageName  = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            path = mypath;
            // A Handler built without a Looper binds to the calling thread's Looper, so apply must
            // run on a thread that has one.
            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // A what of 0 installs mypath + packageName + ".apk"; for example,
                        // "/sdcard/up/" and "pkg" give "/sdcard/up/pkg.apk". mypath therefore
                        // needs a trailing separator.
                        case 0:
                            InstallAPKFunction.apply(mypath + packageName + ".apk");
                            break;
                        default:
                            Log.e("PatchThread", "打包失败！");
                            break;
                    }
                }
            };

            new Thread(new PatchThread(path + packageName + ".apk", patchapkpath, handler)).start();
        }
    }

}
