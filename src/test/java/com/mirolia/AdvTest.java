/*
 * Robolectric tests that start the full app against an operator config file, drive the ad layer
 * through CommonChannel.openAdv and CommonBaseAdv, and check the results the Lua side receives.
 * Channel lists are underscore-separated class names, in which names like Missing and
 * NotInitialised cannot show. A shown ad reports codes including 1 and 4, a failure 0 and a cancel
 * 2. Results arrive asynchronously, so every check waits through AppRunner.waitFor.
 */
package com.mirolia;

import static com.mirolia.AppRunner.advResults;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.iuowk.auhvq.uuvy.std.SP;
import com.mirolia.adv.CommonBaseAdv;
import com.mirolia.game.GameActivity;
import com.mirolia.ul.CommonBaseSdk;
import com.mirolia.ul.CommonChannel;
import com.mirolia.ul.CommonTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvTest {
    private static void open(String type, String userData) {
        // rewardsId 7 is echoed back in each result, which the asserts check; type and userData
        // are spliced in unescaped, so they must not contain quotes.
        CommonChannel.openAdv(JsonValue.readFrom("{\"type\":\"" + type + "\",\"userData\":\"" + userData + "\",\"rewardsId\":7}"));
    }

    /** The Lua side's ad results for one request, as their codes in order. */
    private static List<Integer> codes(String type, String userData) {
        List<Integer> codes = new ArrayList<>();
        for (JsonObject result : advResults(type)) {
            // Filtering by userData keeps apart earlier requests of the same type, since
            // advResults returns all of them in this test.
            if (userData.equals(result.get("userData").asString())) {
                codes.add(result.get("code").asInt());
            }
        }
        return codes;
    }

    @Test
    public void eachTypeShowsThroughItsChannelAndStartsAgainAtTheFirst() {
        // The shared list puts CommonYoutouAdv before the missing channel; isUUCloseAdv is given
        // as the string "1", as the config holds flags.
        AppRunner.startApp(AppRunner.copFile("{\"advShowList\":\"CommonYoutouAdv_Missing\",\"isUUCloseAdv\":\"1\"}"));
        // a second banner starts at the first channel again, which shows, not at the missing one
        for (String userData : new String[]{"banner1", "interstitial1", "urladv1", "banner2"}) {
            // Strips the trailing digit: banner1 gives banner.
            String type = userData.substring(0, userData.length() - 1);
            open(type, userData);
            // A shown request ends with three results, a urladv with two, and each must arrive
            // within 2 s.
            AppRunner.waitFor(() -> codes(type, userData).size() == (type.equals("urladv") ? 2 : 3), 2000);
            assertTrue(codes(type, userData).containsAll(Arrays.asList(1, 4)));
            // The newest result of the type must still carry rewardsId 7 from its request.
            assertEquals(7, advResults(type).get(advResults(type).size() - 1).get("rewardsId").asInt());
        }
        // a show that fails moves on to the missing channel, and the game hears of it
        SP.failNextShowWith(3);
        open("interstitial", "interstitial2");
        // The request is done once a 0 appears, after CommonYoutouAdv failed and the missing
        // channel could not take over.
        AppRunner.waitFor(() -> codes("interstitial", "interstitial2").contains(0), 2000);
    }

    @Test
    public void channelsOfEveryListAreInitialisedAndASuccessResetsOnlyItsType() {
        // as in a new process, no channel has been initialised yet
        ReflectionHelpers.setStaticField(CommonBaseAdv.class, "advInitList", new HashMap<>());
        // Each type has a different list, so channels from the banner and video lists must also be
        // initialised for those requests to show.
        AppRunner.startApp(AppRunner.copFile("{\"advShowList\":\"Missing\",\"bannerAdvShowList\":\"CommonYoutouAdv\","
                + "\"advShowVideoList\":\"CommonYoutouAdv_Missing\"}"));
        // the video's success comes after a banner is asked for; the next video starts at the first channel
        open("video", "v1");
        open("banner", "b1");
        AppRunner.waitFor(() -> codes("video", "v1").contains(1) && codes("banner", "b1").contains(1), 2000);
        open("video", "v2");
        // A code 1 for v2 shows the video list was back at its first channel, not left on Missing.
        AppRunner.waitFor(() -> codes("video", "v2").contains(1), 2000);
    }

    @Test
    public void missingChannelsFallBackThenFailAndCancelReports() {
        // The shared list falls back from Missing to CommonYoutouAdv, while the interstitial list
        // has no channel that can show.
        AppRunner.startApp(AppRunner.copFile("{\"advShowList\":\"Missing_CommonYoutouAdv\",\"isUUCloseAdv\":\"1\","
                + "\"advShowInterList\":\"NotInitialised_Missing\"}"));
        open("video", "v1");
        // Video has no list of its own here, so it shows through the shared list's fallback.
        AppRunner.waitFor(() -> codes("video", "v1").contains(1), 2000);
        open("interstitial", "i1");
        AppRunner.waitFor(() -> codes("interstitial", "i1").contains(0), 2000);
        // The first interstitial result is the failure, carrying request i1's userData and
        // rewardsId.
        JsonObject fail = advResults("interstitial").get(0);
        assertEquals("show adv fail!", fail.get("message").asString());
        assertEquals("i1", fail.get("userData").asString());
        assertEquals(7, fail.get("rewardsId").asInt());
        CommonBaseAdv.showAdvCancle(JsonValue.readFrom("{\"type\":\"interstitial\"}"));
        JsonObject cancel = advResults("interstitial").get(1);
        // The cancel still reports the last interstitial request's userData, so it outlives the
        // failed show.
        assertEquals(2, cancel.get("code").asInt());
        assertEquals("i1", cancel.get("userData").asString());
    }

    @Test
    public void typeListsFollowTheOperatorConfigOverTheDefaults() throws ReflectiveOperationException {
        AppRunner.startApp(AppRunner.copFile("{}"));
        // The SDK config uses all-lowercase keys, while the operator config below uses camel case.
        CommonBaseSdk.sConfigJsonObject.set("advshowbannerlist", "Missing");
        CommonBaseSdk.sConfigJsonObject.set("advshowvideolist", "Missing");
        open("banner", "b1");
        AppRunner.waitFor(() -> codes("banner", "b1").contains(0), 2000);
        // operator lists replace the defaults, and an empty one keeps the current list
        CommonTool.configInfo = "{\"advShowBannerList\":\"CommonYoutouAdv\",\"advShowVideoList\":\"\",\"isUlAdvProbability\":\"0\"}";
        open("banner", "b2");
        // configInfo is read again for this request, so b2 uses the new list with no restart.
        AppRunner.waitFor(() -> codes("banner", "b2").contains(1), 2000);
        open("video", "v2");
        // The video shows because its empty operator list leaves advList at CommonYoutouAdv from
        // the b2 request, not at the Missing default.
        AppRunner.waitFor(() -> codes("video", "v2").contains(1), 2000);
        // a probability of 0 never routes to the platform's own ads
        Field advList = CommonBaseAdv.class.getDeclaredField("advList");
        advList.setAccessible(true);
        // 500 draws make any routing away from the operator list very unlikely to go unseen; each
        // must leave advList exactly as the single CommonYoutouAdv.
        for (int i = 0; i < 500; i++) {
            CommonBaseAdv.getShowCopList("video");
            assertArrayEquals(new String[]{"CommonYoutouAdv"}, (String[]) advList.get(null));
        }
    }

    @Test
    public void closeAndGameAdvInitReachOnlyChannelsThatDeclareThem() {
        // COP_FILE_URL is the operator config file under stubs/cop.
        AppRunner.startApp(AppRunner.COP_FILE_URL);
        JsonValue json = JsonValue.readFrom("{\"type\":\"banner\"}");
        // No channel declares closeAdv itself, so none is called and the result is an empty
        // string.
        assertEquals("", CommonChannel.closeAdv(json));
        CommonBaseAdv.shareInstance().gameAdvInit(json);
        // No CommonBaseAdv log line may name either method, which would show a reflective call had
        // been tried.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonBaseAdv")) {
            assertTrue(item.msg, !item.msg.contains("closeAdv") && !item.msg.contains("gameAdvInit"));
        }
    }

    @Test
    public void gameLifecycleReachesChannelsAndUmeng() {
        AppRunner.startApp(AppRunner.COP_FILE_URL);
        // Drops startup logs so only this activity's lifecycle is counted.
        ShadowLog.reset();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // One full pause-to-resume cycle, then a back press and shutdown.
        game.pause().stop().restart().resume();
        game.get().onBackPressed();
        game.pause().stop().destroy();
        StringBuilder reached = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps the channel hook logs, matched with methondName as the SDK spells it, and the
            // onResume/onPause logs of the UmengStub tag; the regex below cuts each to the bare
            // method name.
            if (item.msg.contains("CommonYoutouAdv  methondName: advOn") || item.tag.equals("UmengStub") && item.msg.startsWith("on")) {
                reached.append(item.msg.replaceAll(".*(advOn\\w+|onResume|onPause).*", "$1")).append(' ');
            }
        }
        // Each analytics onResume or onPause must come right after the channel's advOnResume or
        // advOnPause.
        assertEquals("advOnStart advOnResume onResume advOnPause onPause advOnStop advOnRestart advOnStart "
                + "advOnResume onResume advOnBackPressed advOnPause onPause advOnStop advOnDestroy ", reached.toString());
    }
}
