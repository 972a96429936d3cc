/*
 * Forwards analytics setup and the activity's resume and pause to the Umeng SDK with sActivity as
 * the activity, so sActivity must be set first.
 */
package com.mirolia.ul;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * The game activity's analytics session.
 */
public class CommonUmeng {
    public static void sdkInit() {
        UMConfigure.setLogEnabled(CommonLog.isLog);
    }

    public static void onResume() {
        MobclickAgent.onResume(CommonBaseSdk.sActivity);
    }

    public static void onPause() {
        MobclickAgent.onPause(CommonBaseSdk.sActivity);
    }
}
