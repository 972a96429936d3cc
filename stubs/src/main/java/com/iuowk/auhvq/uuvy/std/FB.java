package com.iuowk.auhvq.uuvy.std;

import android.app.Activity;

/**
 * Stand-in for the Youtou ad SDK's floating banner: it loads and shows at once.
 */
public class FB {
    public static void s(Activity activity, String adId, int position, final IFloatBannerListener listener) {
        MainThread.answer("banner at " + position, adId, () -> {
            listener.onLoadSucc();
            listener.onShow();
        });
    }
}
