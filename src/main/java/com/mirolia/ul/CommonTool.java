/*
 * Static helpers for the SDK: a boolean manifest meta-data flag, the carrier name from the SIM, an
 * asset image drawn into a view, and the operator config fetch. doCop stores the fetched JSON in
 * the shared configInfo string and, when a fetch fails, asks CommonChannel.delayGetCop to run
 * another attempt, counting attempts in copRetryCount across calls.
 */
package com.mirolia.ul;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;

import com.eclipsesource.json.JsonObject;

import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

public class CommonTool {
    public static final int CardType_NO = 0;
    public static int cardType = CardType_NO;
    /**
     * The operator config as JSON text; "{}" means none was read.
     */
    public static String configInfo = "{}";
    private static final int COP_MAX_RETRY = 3;
    /**
     * Counts retries scheduled so far; once it reaches COP_MAX_RETRY a failure is only logged.
     */
    private static int copRetryCount = 0;

    public static boolean getMeta(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data, or a key that is absent or not a boolean, gives false, since
            // Bundle.getBoolean defaults to false.
            return info.metaData != null && info.metaData.getBoolean(name);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Names the carrier by the SIM's IMSI prefix; throws when there is no IMSI.
     */
    public static String getProvidersName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        if (imsi == null || imsi.isEmpty()) {
            throw new IllegalStateException("no IMSI");
        }
        // Only these prefixes are mapped; any other IMSI returns an empty string, unlike a missing
        // one, which throws.
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
            return "中国移动";
        } else if (imsi.startsWith("46001")) {
            return "中国联通";
        } else if (imsi.startsWith("46003")) {
            return "中国电信";
        }
        return "";
    }

    /**
     * Shows the asset image stretched to fill the view.
     */
    public static void setImageBgFit(Activity activity, ImageView imageView, String assetName) {
        // try-with-resources closes the stream even when decoding fails; a missing asset throws at
        // open, before the scale type is set, so the view stays unchanged and the error is only
        // logged.
        try (InputStream in = activity.getAssets().open(assetName)) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            Log.e("CommonTool", "setImageBgFit err: " + assetName + " " + e);
        }
    }

    /**
     * Reads the operator config from cop_url into configInfo. A failed read is tried again 3 s
     * later through CommonChannel.delayGetCop, at most COP_MAX_RETRY times.
     */
    public static void doCop(JsonObject config, Activity activity) {
        // A missing cop_url gives an empty string, for which new URL throws, so the failure path
        // and its retry run.
        String copUrl = CommonBaseSdk.GetJsonVal(config, "cop_url", "");
        try {
            URLConnection connection = new URL(copUrl).openConnection();
            // Connect and read each wait at most 5 s, which bounds one attempt before any retry.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), "UTF-8");
            }
            // Parsing before storing means a body that is not a JSON object throws here, counts as
            // a failure and leaves configInfo as it was.
            configInfo = JsonObject.readFrom(body).toString();
            CommonLog.d("CommonTool", "cop config: " + configInfo);
        } catch (Exception e) {
            Log.e("CommonTool", "get cop config err: " + copUrl + " " + e);
            if (copRetryCount < COP_MAX_RETRY) {
                copRetryCount++;
                // Worked case: the first failure raises the count from 0 to 1 and retries 3000 ms
                // later; after the third retry the count is 3, so the fourth failure only logs,
                // giving 4 errors over at least 9 s.
                CommonChannel.delayGetCop(3000, copRetryCount);
            }
        }
    }
}
