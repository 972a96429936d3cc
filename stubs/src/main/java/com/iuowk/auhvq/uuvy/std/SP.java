package com.iuowk.auhvq.uuvy.std;

import android.app.Activity;

/**
 * Stand-in for the Youtou ad SDK's interstitial: it loads and shows at once. Only a test's own call
 * to failNextShowWith makes the next show fail.
 */
public class SP {
    private static int nextShowError = 0;

    public static void failNextShowWith(int errorCode) {
        nextShowError = errorCode;
    }

    public static void s(Activity activity, String adId, final ISpotListener listener) {
        final int error = nextShowError;
        nextShowError = 0;
        MainThread.answer("interstitial", adId, () -> {
            if (error != 0) {
                listener.onShowFail(error);
                return;
            }
            listener.onLoadSucc();
            listener.onShow();
        });
    }
}
