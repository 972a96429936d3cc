/*
 * Holds an initSdk hook whose body is empty, so calling it has no effect.
 */
package com.mirolia.ul;

public class CommonFree {
    public static void initSdk() {
    }
}
