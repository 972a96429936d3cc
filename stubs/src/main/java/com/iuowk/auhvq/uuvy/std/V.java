package com.iuowk.auhvq.uuvy.std;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Youtou ad SDK's rewarded video: l registers the listener of an ad id and reports
 * it ready, iR tells whether one is registered, sL plays it to completion and closes.
 */
public class V {
    private static final Map<String, IVideoListener> listeners = new HashMap<>();

    public static void l(Activity activity, String adId, final IVideoListener listener) {
        listeners.put(adId, listener);
        MainThread.answer("video load", adId, () -> listener.onReady(true));
    }

    public static boolean iR(Activity activity, String adId) {
        return listeners.containsKey(adId);
    }

    public static void sL(Activity activity, String adId) {
        final IVideoListener listener = listeners.get(adId);
        MainThread.answer("video play", adId, () -> {
            listener.onPlayStart();
            listener.onPlayCompleted();
            listener.onClose();
        });
    }
}
