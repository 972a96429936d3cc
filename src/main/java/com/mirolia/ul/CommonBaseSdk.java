/*
 * Holds process-wide static state, reads typed values out of JSON objects with fallbacks, and
 * routes commands between the Lua game and Java. A command from the game must pass TimeOutList's
 * busy check, is then started there, and is dispatched by reflection to a static method named by
 * the command's third path part. A message to the game is first handed to TimeOutList.endCmds with
 * the same cmd and parameters, then passed to LuaBridge as JSON text.
 */
package com.mirolia.ul;

import android.app.Activity;
import android.util.Log;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.mirolia.game.LuaBridge;
import com.mirolia.utils.CheckClassInvalid;
import com.mirolia.utils.RefInvoke;
import com.mirolia.utils.TimeOutList;

/**
 * Shared state of the SDK, its JSON helpers, and the two ends between the game's Lua side and the
 * SDK: JsonRpcCallJava (game to SDK) and JsonRpcCall (SDK to game).
 */
public class CommonBaseSdk {
    /**
     * Null until set elsewhere; the GetJsonVal helpers treat a null object like a missing key and
     * return their default.
     */
    public static JsonObject sConfigJsonObject = null;
    public static String configFileName = "ul_config.json";
    /**
     * CommonUmeng and DownloaderTask call through this activity, so it must be set before they
     * run; the tests expect it to be the game activity.
     */
    public static Activity sActivity = null;
    public static Activity ulSplashActivity = null;
    /**
     * Tried first by JsonRpcCallJava; while null, Class.forName throws, checkMethod returns false,
     * and dispatch falls through to CommonChannel.
     */
    public static String sdkThirdName = null;
    public static boolean isThirdExit = false;
    public static boolean isThirdPay = false;

    /**
     * Command paths for JsonRpcCall; the tests read Lua_Cmd_AdvShowResult messages back from the
     * LuaBridge log.
     */
    public static final String Lua_Cmd_PayResult = "/lua/payResult";
    public static final String Lua_Cmd_AdvShowResult = "/lua/advShowResult";
    public static final String Lua_Cmd_AdvGetResult = "/lua/advGetResult";
    public static final String Lua_Cmd_GameExit = "/lua/gameExit";

    private static JsonValue getJsonValue(JsonObject obj, String key) {
        return obj == null ? null : obj.get(key);
    }

    public static String GetJsonVal(JsonObject obj, String key, String defaultVal) {
        JsonValue value = getJsonValue(obj, key);
        // A value of another type gives defaultVal rather than throwing, e.g. {"name":5} read as a
        // string returns defaultVal.
        return value != null && value.isString() ? value.asString() : defaultVal;
    }

    public static int GetJsonValInt(JsonObject obj, String key, int defaultVal) {
        JsonValue value = getJsonValue(obj, key);
        // A number held as a string, like {"n":"3"}, is not a JSON number and gives defaultVal;
        // the config flags such as isUUCloseAdv are strings.
        return value != null && value.isNumber() ? value.asInt() : defaultVal;
    }

    public static boolean GetJsonValBoolean(JsonObject obj, String key, boolean defaultVal) {
        JsonValue value = getJsonValue(obj, key);
        return value != null && value.isBoolean() ? value.asBoolean() : defaultVal;
    }

    public static JsonObject GetJsonValObject(JsonObject obj, String key, JsonObject defaultVal) {
        JsonValue value = getJsonValue(obj, key);
        return value != null && value.isObject() ? value.asObject() : defaultVal;
    }

    /**
     * Any value as text: a string gives its content, anything else its JSON text.
     */
    public static String GetJsonVal2Str(JsonObject obj, String key, String defaultVal) {
        JsonValue value = getJsonValue(obj, key);
        if (value == null) {
            return defaultVal;
        }
        // Example: {"k":"x"} gives x without quotes, while {"k":{"a":1}} gives the text {"a":1}.
        return value.isString() ? value.asString() : value.toString();
    }

    //SDK -> game
    public static void JsonRpcCall(String cmd, JsonObject parms) {
        // parms must not be null: its toString is called here and again for Lua.
        CommonLog.d("CommonBaseSdk", "JsonRpcCall: " + cmd + " parms: " + parms.toString());
        TimeOutList.endCmds(cmd, parms);
        LuaBridge.callLua(cmd, parms.toString());
    }

    //game -> SDK: cmd is "/sdk/<method>", data a JSON text
    public static String JsonRpcCallJava(String cmd, String data) {
        CommonLog.d("CommonBaseSdk", "JsonRpcCallJava: " + cmd + " data: " + data);
        // Malformed text makes readFrom throw, and nothing here catches it. Non-object JSON, e.g.
        // [] or 5, becomes an empty object for the busy check, while the raw value is still what
        // the method receives.
        JsonValue value = JsonValue.readFrom(data);
        JsonObject obj = value.isObject() ? value.asObject() : new JsonObject();
        // A command whose task or interval task is still running returns an empty string and is
        // neither started again nor invoked.
        if (TimeOutList.getTaskState(cmd, obj) || TimeOutList.getIntervalTaskState(cmd, obj)) {
            Log.e("CommonBaseSdk", "JsonRpcCallJava refused, still running: " + cmd);
            return "";
        }
        TimeOutList.startCmds(cmd, value);
        // Example: "/sdk/openAdv" splits into "", "sdk", "openAdv", so methodName is openAdv; a
        // cmd with fewer than two slashes throws ArrayIndexOutOfBoundsException.
        String methodName = cmd.split("/")[2];
        Class[] paramType = new Class[]{JsonValue.class};
        // the third-party channel's own method first, else CommonChannel's
        for (String className : new String[]{sdkThirdName, "com.mirolia.ul.CommonChannel"}) {
            // Only a public method the class itself declares passes, and the call has a null
            // target, so the method must be static.
            if (CheckClassInvalid.checkMethod(className, methodName, paramType)) {
                Object result = RefInvoke.invokeMethod(className, methodName, null, paramType, new Object[]{value});
                // Any non-string result, including the null RefInvoke returns on a failed call,
                // becomes an empty string.
                return result instanceof String ? (String) result : "";
            }
        }
        return "";
    }
}
