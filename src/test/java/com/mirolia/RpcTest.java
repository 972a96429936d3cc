/*
 * Calls the SDK's JSON-RPC entry the way the game does and checks the ad, game-ad and pay results
 * that reach the Lua side, along with the SDK's JSON field helpers. advCodes and advResults give
 * the results for one ad type in arrival order, and lua gives those for one Lua command. Time
 * moves through AppRunner's pump and waitFor, except in the pay test, which sleeps the test
 * thread. Several checks depend on fixed delays in the SDK: an unanswered native ad times out
 * somewhat after nine seconds, game ads have a cooldown of a few seconds, and an unanswered pay
 * times out at sixty seconds.
 */
package com.mirolia;

import static com.mirolia.AppRunner.advCodes;
import static com.mirolia.AppRunner.advResults;
import static com.mirolia.AppRunner.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.JsonObject;
import com.mirolia.ul.CommonBaseSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RpcTest {
    private static final String VIDEO = "{\"type\":\"video\",\"userData\":\"u1\",\"rewardsId\":3}";

    @Test
    public void openAdvRoundTripIsRefusedWhileItsTaskIsOpen() {
        AppRunner.startApp(AppRunner.COP_FILE_URL);
        // The RPC call returns an empty string at once; the ad's outcome arrives later as results
        // on the Lua side.
        assertEquals("", CommonBaseSdk.JsonRpcCallJava("/sdk/openAdv", VIDEO));
        // This second request comes while the first is still open. The expected order 7, 1, 6 puts
        // its refusal first, ahead of the two later results of the first request.
        CommonBaseSdk.JsonRpcCallJava("/sdk/openAdv", VIDEO);
        AppRunner.waitFor(() -> advCodes("video").contains(6), 2000);
        assertEquals(Arrays.asList(7, 1, 6), advCodes("video"));
        // The code-1 result is the reward: it carries the request's userData and rewardsId back
        // unchanged.
        JsonObject success = advResults("video").get(1);
        assertEquals("u1", success.get("userData").asString());
        assertEquals(3, success.get("rewardsId").asInt());
        // its result has come, so the next one is taken
        CommonBaseSdk.JsonRpcCallJava("/sdk/openAdv", VIDEO);
        // Six codes means this request was accepted and produced three more results after the
        // earlier 7, 1, 6.
        AppRunner.waitFor(() -> advCodes("video").size() == 6, 2000);
    }

    @Test
    public void adTimeoutComesOnlyWhenTheChannelNeverAnswers() {
        AppRunner.startApp(AppRunner.COP_FILE_URL);
        CommonBaseSdk.JsonRpcCallJava("/sdk/openAdv", VIDEO);
        // A video is played to its success first, so the native request below starts after the ad
        // list has already been walked once.
        AppRunner.waitFor(() -> advCodes("video").contains(1), 2000);
        // no channel shows a native ad
        CommonBaseSdk.JsonRpcCallJava("/sdk/openAdv", "{\"type\":\"native\",\"userData\":\"n1\"}");
        // After 9000 ms of pumped time there is still no native result; the timeout must then land
        // within the next two seconds.
        AppRunner.pump(9000);
        assertTrue(advCodes("native").isEmpty());
        AppRunner.waitFor(() -> advCodes("native").size() == 1, 2000);
        JsonObject timeout = advResults("native").get(0);
        assertEquals(0, timeout.get("code").asInt());
        // A timeout arrives as code 0 with the timeout message, and it still carries the request's
        // userData.
        assertEquals("广告播放超时", timeout.get("message").asString());
        assertEquals("n1", timeout.get("userData").asString());
        // the native request left the shared cursor at the list's end; a video still shows
        CommonBaseSdk.JsonRpcCallJava("/sdk/openAdv", VIDEO);
        // Six video codes with no 0 among them show that the video played normally after the
        // native timeout, rather than timing out too.
        AppRunner.waitFor(() -> advCodes("video").size() == 6, 2000);
        assertFalse(advCodes("video").contains(0));
    }

    @Test
    public void gameAdvCooldownRefusesRepeatsAndNativeTimeoutAnswers() {
        AppRunner.startApp(AppRunner.COP_FILE_URL);
        String gameAdv = "{\"type\":\"gameNative\",\"code\":\"5\",\"userData\":\"g1\"}";
        CommonBaseSdk.JsonRpcCallJava("/sdk/openGameAdv", gameAdv);
        // The toast count is taken only after the first request has been handled, so the single
        // refusal toast checked below is the only new one.
        AppRunner.pump(100);
        int toasts = ShadowToast.shownToastCount();
        // refused at once; another type's cooldown leaves this one running
        CommonBaseSdk.JsonRpcCallJava("/sdk/openGameAdv", gameAdv);
        // A gift request inside the gameNative cooldown is accepted: the two calls together must
        // add just one toast, the gameNative refusal.
        CommonBaseSdk.JsonRpcCallJava("/sdk/openGameAdv", gameAdv.replace("gameNative", "gift"));
        AppRunner.pump(100);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请求过于频繁"));
        // The first gameNative request gets no ad, so within 3.5 seconds its native timeout
        // answers with code 0.
        AppRunner.waitFor(() -> advCodes("gameNative").size() == 1, 3500);
        assertEquals(0, (int) advCodes("gameNative").get(0));
        // By the end of this pump the gameNative cooldown has run out, so the next request is
        // accepted without a refusal toast.
        AppRunner.pump(1000);
        // the cooldown is over
        CommonBaseSdk.JsonRpcCallJava("/sdk/openGameAdv", gameAdv);
        AppRunner.waitFor(() -> advCodes("gameNative").size() == 2, 3500);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void payWithoutResultTimesOutAfterSixtySeconds() throws InterruptedException {
        AppRunner.startApp(AppRunner.COP_FILE_URL);
        String pay = "{\"payInfo\":{\"payId\":1}}";
        // the main thread is held, so the login and pay never answer
        CommonBaseSdk.JsonRpcCallJava("/sdk/openPay", pay);
        // No result at 58 s and exactly one by 61 s places the pay timeout between the two, as the
        // test name gives it at sixty seconds; the test takes over a minute of real time.
        Thread.sleep(58000);
        assertTrue(lua(CommonBaseSdk.Lua_Cmd_PayResult).isEmpty());
        Thread.sleep(3000);
        List<JsonObject> results = lua(CommonBaseSdk.Lua_Cmd_PayResult);
        assertEquals(1, results.size());
        // A pay timeout is code 2, besides 0 for failure and 1 for success, and it still carries
        // the request back as payData.
        assertEquals(2, results.get(0).get("code").asInt());
        assertEquals("支付超时", results.get(0).get("msg").asString());
        assertEquals(JsonObject.readFrom(pay), results.get(0).get("payData"));
    }

    @Test
    public void jsonHelpersGiveTheDefaultForMissingOrOtherTypes() {
        // Each typed getter gives its default when the value has another JSON type: the number 5
        // read as a string gives "d", and the string "5" read as an int gives 7. A null object
        // also gives the default. GetJsonVal2Str instead turns either a number or a string into
        // text, and falls back to its default only when the key is missing.
        JsonObject json = JsonObject.readFrom("{\"n\":5,\"s\":\"5\",\"b\":true}");
        assertEquals("d", CommonBaseSdk.GetJsonVal(json, "n", "d"));
        assertEquals(7, CommonBaseSdk.GetJsonValInt(json, "s", 7));
        assertFalse(CommonBaseSdk.GetJsonValBoolean(json, "s", false));
        assertNull(CommonBaseSdk.GetJsonValObject(json, "b", null));
        assertEquals("d", CommonBaseSdk.GetJsonVal(null, "s", "d"));
        assertEquals("5", CommonBaseSdk.GetJsonVal2Str(json, "n", ""));
        assertEquals("5", CommonBaseSdk.GetJsonVal2Str(json, "s", ""));
        assertEquals("", CommonBaseSdk.GetJsonVal2Str(json, "x", ""));
    }
}
