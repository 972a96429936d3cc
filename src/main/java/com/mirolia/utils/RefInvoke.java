/*
 * Invokes a method named at run time; getMethod finds public methods including inherited ones, so
 * it reaches more than CheckClassInvalid.checkMethod accepts.
 */
package com.mirolia.utils;

import android.util.Log;

public class RefInvoke {
    /**
     * Calls the public method on obj (null for a static one); returns its result, or null when the
     * call fails.
     */
    public static Object invokeMethod(String className, String methodName, Object obj, Class[] paramType, Object[] paramValue) {
        try {
            return Class.forName(className).getMethod(methodName, paramType).invoke(obj, paramValue);
        } catch (Exception e) {
            Log.e("RefInvoke", "invokeMethod err: " + className + "." + methodName, e);
            // An exception thrown by the method itself arrives wrapped in
            // InvocationTargetException and is also logged and turned into null.
            return null;
        }
    }
}
