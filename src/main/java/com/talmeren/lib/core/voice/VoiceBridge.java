/*
 * Records microphone audio to AMR-NB files and plays them back for Lua, through static Start, Stop
 * and Play methods that share one lazily created instance. At most one MediaRecorder exists at a
 * time, and starting a new recording stops the old one first. A single MediaPlayer is reused for
 * every playback. Play stores a Lua listener, which is called once with an empty string and then
 * released when playback completes or fails to start. On API 23 and above, recording without the
 * RECORD_AUDIO permission requests it and returns false, so the caller has to call Start again
 * once it is granted.
 */
package com.talmeren.lib.core.voice;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class VoiceBridge{
    private static final String TAG = "VoiceBridge";
    /**
     * Identifies this permission request in the activity's onRequestPermissionsResult.
     */
    protected static final int REQUEST_CODE_ASK_RECORD_AUDIO = 200000;


    /**
     * Static, so at most one pending playback listener is held; -1 means none.
     */
    private static int callbackMethodId = -1;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    /**
     * -2 until the first permission check, after that the result of checkSelfPermission.
     */
    private int recordAudioState = -2;
    private static VoiceBridge instance = null;
    /**
     * Creates the shared instance on the first call; every static entry point goes through it.
     */
    public static VoiceBridge getInstance(){
        if (instance == null)
            instance = new VoiceBridge();
        return instance;
    }

    public VoiceBridge() {
        // Created once and reset before each playback rather than recreated.
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG, "MediaPlayer onCompletion");
                // The Lua listener is cleared at once, then called once with an empty string and
                // released, so later completions and a new Play do not touch it.
                if (callbackMethodId != -1) {
                    final int listener = callbackMethodId;
                    callbackMethodId = -1;
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(listener);
                        }
                    });
                }
            }
        });
    }

    public boolean startRecorder(String filename){
        if (Build.VERSION.SDK_INT >= 23){
            Activity activity = Cocos2dxActivityWrapper.getContext();
            recordAudioState = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (recordAudioState != PackageManager.PERMISSION_GRANTED){
                // SDK版本在23以上，有可能需要权限申请
                // 版本为23以下的版本，可以在安装的时候或者在settings中设置权限
                activity.requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_CODE_ASK_RECORD_AUDIO);
                return false;
            }
        }
        // A recording still in progress is stopped and released first, so two recorders never hold
        // the microphone at once.
        if (mRecorder != null){
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
        File file = new File(filename);
        // Any old file at this path is deleted, so the new recording starts empty.
        if(file.isFile() && file.exists()){
            file.delete();
        }
        //开始录音
        mRecorder = new MediaRecorder();
        //1.设置音频采集硬件
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //2.设置输出格式
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        //3.设置音频编码
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        //4.设置声道数
        mRecorder.setAudioChannels(1);
        //5.指定音频输出文件
        mRecorder.setOutputFile(filename);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            // The recorder is released and set to null, so a following stopRecorder returns false
            // instead of stopping an unprepared recorder.
            mRecorder.release();
            mRecorder = null;
            return false;
        }
        // Recording continues until stopRecorder is called.
        mRecorder.start();
        return true;
    }

    public boolean stopRecorder(){
        // 录音未开始（如权限未授予）时没有可停止的录音器
        if (mRecorder == null){
            return false;
        }
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        return  true;
    }

    public boolean isPlaying(){
        // Play checks this to refuse a second playback while one is running.
        return mPlayer.isPlaying();
    }

    public boolean playRecordingFile(String filename){

        boolean isplaying = false;
        try {
            // reset returns the player to the idle state, which setDataSource requires after an
            // earlier playback or error.
            mPlayer.reset();
            mPlayer.setDataSource(filename);
            mPlayer.prepare();
            mPlayer.start();
            isplaying = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "playRecordingFile() failed");
            // On failure the listener gets the same single empty-string call and release as on
            // completion, so Lua sees exactly one end signal either way.
            if (callbackMethodId != -1){
                final int listener = callbackMethodId;
                callbackMethodId = -1;
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(listener);
                    }
                });
            }
            return false;
        }
        return isplaying;
    }


    /**
     * Returns false when permission is missing or prepare fails.
     */
    public static boolean Start(String filepath){
        return VoiceBridge.getInstance().startRecorder(filepath);
    }

    public static boolean Stop(){
        return VoiceBridge.getInstance().stopRecorder();
    }

    public static boolean Play(String filepath, int listener){
        // A Play call during playback is refused, and its listener is released unused.
        if (VoiceBridge.getInstance().isPlaying()){
            Log.e(TAG, "playRecordingFile() isPlaying");
            Cocos2dxLuaJavaBridge.releaseLuaFunction(listener);
            return false;
        }
        // A listener left from an earlier Play is released before being replaced.
        if (callbackMethodId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
        }
        // The listener is stored before playback starts, so a failure inside playRecordingFile can
        // still report to it.
        callbackMethodId = listener;
        return VoiceBridge.getInstance().playRecordingFile(filepath);
    }
}
