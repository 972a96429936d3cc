/*
 * Debug logging switch: d writes to Logcat only while isLog is true, false by default.
 */
package com.mirolia.ul;

import android.util.Log;

public class CommonLog {
    public static boolean isLog = false;

    public static void d(String tag, String msg) {
        if (isLog) {
            Log.d(tag, msg);
        }
    }
}
