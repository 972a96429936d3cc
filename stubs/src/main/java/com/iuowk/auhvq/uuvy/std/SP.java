package com.iuowk.auhvq.uuvy.std;

import android.app.Activity;

/**
 * Stand-in for the Youtou ad SDK's interstitial: it loads and shows at once.
 */
public class SP {
    public static void s(Activity activity, String adId, final ISpotListener listener) {
        MainThread.answer("interstitial", adId, () -> {
            listener.onLoadSucc();
            listener.onShow();
        });
    }
}
