package com.iuowk.auhvq.uuvy.std;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Part of the Youtou ad SDK stand-in: ads answer on the main thread, after the call returns, as
 * the SDK's own loads do.
 */
class MainThread {
    static void answer(String what, String adId, Runnable callbacks) {
        Log.d("YoutouStub", what + " " + adId);
        new Handler(Looper.getMainLooper()).post(callbacks);
    }
}
