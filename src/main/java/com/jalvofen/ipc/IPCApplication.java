/*
 * Sets up the app process at startup: crash reporting, a static instance handle, native audio,
 * video and P2P SDK libraries, and logging, then registers itself for activity lifecycle
 * callbacks. It also keeps a name-keyed map of activities so other code can finish one by name,
 * and a static flag the callbacks turn on when the main activity resumes and off when it is
 * destroyed.
 */
package com.jalvofen.ipc;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.mk.p2p.P2pApi;
import com.mk.p2p.SdkUtils;
import com.mk.video.codec.AndroidVideoDecoder;
import com.mw.audio.api.MwAudioSdk;
import com.socks.library.KLog;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalvofen.ipc.activity.MobileMainActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IPCApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private  final static String TAG = "ipc";
    private static IPCApplication APPInstance;
    public static int APP_STATE = -1;
    /**
     * Holds activities registered by name; a second put under the same name replaces the earlier
     * activity.
     */
    private Map<String, Activity> mDestoryMap = new HashMap<>();
    /**
     * Stays true while the main activity is paused or stopped, since only onActivityResumed and
     * onActivityDestroyed change it.
     */
    public static boolean bHomeForeground = false;

    private void initInstance() {
        APPInstance = this;
    }

    public static IPCApplication getInstance(){
        return APPInstance;
    }


    private void initBugly(){
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Delay in milliseconds: 1000*20 = 20000, so Bugly waits 20 seconds before reporting.
        strategy.setAppReportDelay(1000*20);
        strategy.setAppVersion("ipc_release_test_15");
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    private void initLeakCanary(){
            //内存泄露检测哦
            if (LeakCanary.isInAnalyzerProcess(this)) {
                // This process is dedicated to LeakCanary for heap analysis.
                // You should not init your app in this process.
                return;
            }
            LeakCanary.install(this);


    }
    private void initIPCSDK(){

        MwAudioSdk.sdkInit(this);
        System.loadLibrary("yuv");
        System.loadLibrary("media_glue");
        System.loadLibrary("x264_wrapper");
        // The video decoder is set up only on API 16 and above; older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            AndroidVideoDecoder.init();
        }
        Log.i(TAG, "load so libs end!");

        P2pApi.sdkInit();
        //初始化SdkUtils模块
        try {
            SdkUtils.init(this);
        } catch (IOException e) {
            Log.e(TAG, "SdkUtils.init error:" + e.getMessage());
            e.printStackTrace();
        }
        Log.i(TAG, "initIPCSDK end!");
    }
    @Override
    public void onCreate() {

        super.onCreate();
        // Crash reporting is set up before the instance and the SDK libraries, so it is in place
        // while they load; getInstance returns null until initInstance runs.
        initBugly();
        initInstance();
        initIPCSDK();

        //init Klog
        KLog.init(true, "ipc");
        KLog.i("IPCApplication onCreate");

        registerActivityLifecycleCallbacks(this);
    }


    @Override
    public void onTerminate() {
        //deinit
        P2pApi.sdkDeInit();
        super.onTerminate();
    }

    public void addActivity(String activityName,Activity activity){
        mDestoryMap.put(activityName,activity);
    }

    public void removeActivity(String activityName){
        mDestoryMap.remove(activityName);
    }

    /**
     * Finishes the activity registered under the name, or does nothing if there is none; the entry
     * stays in the map until removeActivity is called.
     */
    public void destoryActivity(String activityName) {
        if (mDestoryMap.get(activityName) != null) {
            mDestoryMap.get(activityName).finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(activity instanceof MobileMainActivity){
            bHomeForeground = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(activity instanceof MobileMainActivity){
            bHomeForeground = false;
        }
    }
}
