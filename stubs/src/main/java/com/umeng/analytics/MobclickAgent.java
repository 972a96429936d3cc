package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's session analytics (an outside service that can't be had here): logs only.
 */
public class MobclickAgent {
    public static void onResume(Context context) {
        Log.d("UmengStub", "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.d("UmengStub", "onPause " + context);
    }
}
