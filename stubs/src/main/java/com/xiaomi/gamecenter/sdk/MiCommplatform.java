package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;

/**
 * Stand-in for the Xiaomi game center (a sign-in and billing service that can't be had here).
 * Answers come on the main thread after the call returns. Login succeeds with an account uid; pay
 * answers unpaid (-18003). Only a test's own call to answerLoginWith or answerPayWith changes that.
 */
public class MiCommplatform {
    private static final String TAG = "XiaomiStub";
    private static final MiCommplatform instance = new MiCommplatform();
    private static int loginCode = 0;
    private static int payCode = -18003;
    private final long uid = new Random().nextInt(Integer.MAX_VALUE) + 1L;

    public static void Init(Context context, MiAppInfo appInfo) {
        Log.d(TAG, "init " + appInfo);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void answerLoginWith(int code) {
        loginCode = code;
    }

    public static void answerPayWith(int code) {
        payCode = code;
    }

    /**
     * The activity is ignored and no sign-in screen is shown, unlike Xiaomi's miLogin, which runs
     * its account sign-in flow before it answers.
     */
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code = loginCode;
        Log.d(TAG, "login answers " + code);
        new Handler(Looper.getMainLooper()).post(() ->
                listener.finishLoginProcess(code, code == 0 ? new MiAccountInfo(uid) : null));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code = payCode;
        Log.d(TAG, "pay " + buyInfo + " answers " + code);
        new Handler(Looper.getMainLooper()).post(() -> listener.finishPayProcess(code));
    }
}
