/*
 * Declares the calls an ad channel must answer: one-time init, hooks named after the activity
 * lifecycle plus back press, and one show call per ad type, each given the request's JSON.
 */
package com.mirolia.adv;

import com.eclipsesource.json.JsonValue;

/**
 * What an ad channel in com.mirolia.adv answers to; CommonBaseAdv reaches it by reflection.
 */
public interface AdvInterface {
    void advInit();

    void advOnStart();

    void advOnDestroy();

    void advOnRestart();

    void advOnStop();

    void advOnResume();

    void advOnPause();

    void advOnBackPressed();

    void showSplashAdv(JsonValue json);

    void showBannerAdv(JsonValue json);

    void showInterstitialAdv(JsonValue json);

    void showGiftAdv(JsonValue json);

    void showVideoAdv(JsonValue json);

    void showNativeAdv(JsonValue json);

    void showIconAdv(JsonValue json);
}
