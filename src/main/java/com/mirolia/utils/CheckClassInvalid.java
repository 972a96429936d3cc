/*
 * Lets reflective callers probe a class before invoking it; any lookup failure, such as a missing
 * class, a null name or a missing method, yields false rather than an exception.
 */
package com.mirolia.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class CheckClassInvalid {
    /**
     * True when the class exists and itself declares the public method. Inherited methods do not
     * count, so a channel that leaves closeAdv to CommonBaseAdv is not called back into it.
     */
    public static boolean checkMethod(String className, String methodName, Class[] paramType) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, paramType);
            return Modifier.isPublic(method.getModifiers());
        } catch (Exception e) {
            return false;
        }
    }
}
