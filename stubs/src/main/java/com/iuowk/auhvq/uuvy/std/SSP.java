package com.iuowk.auhvq.uuvy.std;

import android.app.Activity;

/**
 * Stand-in for the Youtou ad SDK's splash: it paints the given background on the splash activity,
 * then loads and shows at once; with no splash activity left to show on, the show fails.
 */
public class SSP {
    private static int backgroundColor;

    public static void sBC(Activity activity, int color) {
        backgroundColor = color;
    }

    public static void s(final Activity activity, String adId, final ISpreadListener listener) {
        MainThread.answer("splash", adId, () -> {
            if (activity == null) {
                listener.onShowFail(-1);
                return;
            }
            listener.onLoadSucc();
            activity.getWindow().getDecorView().setBackgroundColor(backgroundColor);
            listener.onShow();
        });
    }
}
