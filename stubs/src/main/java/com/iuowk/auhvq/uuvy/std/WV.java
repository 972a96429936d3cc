package com.iuowk.auhvq.uuvy.std;

import android.app.Activity;

/**
 * Stand-in for the Youtou ad SDK's web-view ad: it loads and shows at once.
 */
public class WV {
    public static void s(Activity activity, String adId, final IWebviewListener listener) {
        MainThread.answer("webview", adId, () -> {
            listener.onLoadSucc();
            listener.onShow();
        });
    }
}
