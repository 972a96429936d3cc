/*
 * Application startup reads the JSON config asset named by CommonBaseSdk.configFileName into
 * CommonBaseSdk.sConfigJsonObject. It then initializes the UMConfigure analytics SDK and
 * MiCommplatform with keys and IDs read from that object. The config load must come first, because
 * the later lookups and LogoActivity all read that same shared object. loadCmgcSo, called
 * separately, loads the native library megjb at most once, and only in the main process.
 */
package com.mirolia.ul;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.eclipsesource.json.JsonObject;
import com.umeng.commonsdk.UMConfigure;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class UnipayApplication extends Application {
    /**
     * Per-process flag that stops loadCmgcSo from loading the library a second time; a repeat call
     * only logs.
     */
    private static boolean isLoadso = false;

    /**
     * Returns the name of the running process with this pid, or null when the system returns no
     * list or no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // On IOException the stack trace is printed and startup goes on without replacing the
        // shared config.
        try {
            InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(CommonBaseSdk.configFileName) ,"UTF-8");
            CommonBaseSdk.sConfigJsonObject = JsonObject.readFrom(inputReader);
            inputReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String umengAppKey = CommonBaseSdk.GetJsonVal(CommonBaseSdk.sConfigJsonObject, "umeng_appkey", "YOUR_UMENG_APPKEY");
        String channelName = CommonBaseSdk.GetJsonVal(CommonBaseSdk.sConfigJsonObject, "umeng_channel", "umeng");
        String pushSecret = CommonBaseSdk.GetJsonVal(CommonBaseSdk.sConfigJsonObject, "push_secret", "");

        UMConfigure.init(this, umengAppKey, channelName, UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
        xiaomiInit(this);
    }


    private static void xiaomiInit(Context context) {
        String appId = CommonBaseSdk.GetJsonVal(CommonBaseSdk.sConfigJsonObject, "xiaomi_appid", "000000");
        String appKey = CommonBaseSdk.GetJsonVal(CommonBaseSdk.sConfigJsonObject, "xiaomi_appkey", "000000");

        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(appId);
        appInfo.setAppKey(appKey);
        MiCommplatform.Init(context, appInfo);
    }

    //加载so
    public static void loadCmgcSo(Context applicationContext) {
        // Only the main process, whose name equals the package name, loads the library; secondary
        // processes and a null name skip it.
        String processName = getProcessName(applicationContext, android.os.Process.myPid());

        if (processName != null) {
            Log.e("application", processName);
            boolean defaultProcess = processName.equals(applicationContext.getPackageName());
            if (defaultProcess) {
                if (!isLoadso) {
                    Log.e("application", "加载so");
                    System.loadLibrary("megjb");
                    isLoadso = true;
                } else {
                    Log.e("application", "加载过了");
                }
            }
        }
    }
}
