package com.iuowk.auhvq.uuvy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Youtou ad SDK's entry (the SDK can't be had here): it logs the setup and, as the
 * SDK does once it is ready, calls notifyPreInitDone on the main thread.
 */
public class M {
    private static final String TAG = "YoutouStub";

    public static void c(Context context, Cfg cfg) {
        Log.d(TAG, "config channel " + cfg.mChannelID);
    }

    public static void ism(Context context, String appId, String tokenId) {
        Log.d(TAG, "init app " + appId);
    }

    public static void itd(Context context, String appId, String tokenId, final IStdListener listener) {
        Log.d(TAG, "init std " + appId);
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d(TAG, "pre-init done");
            listener.notifyPreInitDone();
        });
    }
}
