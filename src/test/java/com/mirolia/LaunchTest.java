/*
 * Launches the app the way the launcher does, runs through the splash to the game activity, and
 * checks the SDK's state afterwards: the SDK holds that same activity, has chosen
 * com.mirolia.ul.CommonXiaomi as its channel class, and has read a config whose xiaomi_pay_code
 * entry is a JSON object.
 */
package com.mirolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mirolia.game.GameActivity;
import com.mirolia.ul.CommonBaseSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Also the README's start command: the app as shipped, from the launcher to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void startsFromLauncherThroughSplashToGame() {
        GameActivity game = AppRunner.startApp(null);
        assertSame(game, CommonBaseSdk.sActivity);
        assertEquals("com.mirolia.ul.CommonXiaomi", CommonBaseSdk.sdkThirdName);
        assertTrue(CommonBaseSdk.sConfigJsonObject.get("xiaomi_pay_code").isObject());
    }
}
