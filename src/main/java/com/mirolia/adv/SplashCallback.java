/*
 * Single-method hook held in CommonBaseAdv.splashCallback, for the splash's removal.
 */
package com.mirolia.adv;

public interface SplashCallback {
    void splashRemove();
}
