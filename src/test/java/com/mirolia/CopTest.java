/*
 * Tests the operator config fetch at startup: one reads the config file under stubs/cop and
 * follows the splash ad until the splash screen leaves, the other points at a closed local port
 * and checks the retry count, timing and fallback.
 */
package com.mirolia;

import static com.mirolia.AppRunner.advCodes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.eclipsesource.json.JsonObject;
import com.mirolia.adv.CommonBaseAdv;
import com.mirolia.game.GameActivity;
import com.mirolia.ul.CommonBaseSdk;
import com.mirolia.ul.CommonTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CopTest {
    @Test
    public void fetchedConfigSetsUpChannelAndSplashAd() throws Exception {
        int[] removed = {0};
        // Counts calls to the splash hook; an array so the lambda can change it.
        CommonBaseAdv.splashCallback = () -> removed[0]++;
        CommonBaseSdk.sConfigJsonObject.set("cop_url", AppRunner.COP_FILE_URL);
        Context context = RuntimeEnvironment.getApplication();
        // Only logo and splash are started here, unlike startApp, so the splash screen can be
        // watched.
        Activity logo = AppRunner.show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Activity splash = AppRunner.show(AppRunner.next(logo, 10000));
        String served = new String(Files.readAllBytes(new File("stubs/cop/cop.json").toPath()), "UTF-8");
        // Comparing parsed objects ignores formatting differences between the file and
        // configInfo's text.
        assertEquals(JsonObject.readFrom(served), JsonObject.readFrom(CommonTool.configInfo));
        AppRunner.waitFor(() -> advCodes("splash").contains(1), 3000);
        // the splash was asked for before the SDK's pre-init came, and shown once it had
        List<String> order = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("showSplashAdv") || item.msg.startsWith("pre-init done") || item.msg.startsWith("splash ")) {
                // Each matching log becomes request, pre-init or splash; the request must come
                // first and the last two must be pre-init then splash.
                order.add(item.msg.contains("showSplashAdv") ? "request" : item.msg.split(" ")[0]);
            }
        }
        assertEquals("request", order.get(0));
        assertEquals("pre-init", order.get(order.size() - 2));
        assertEquals("splash", order.get(order.size() - 1));
        long shown = System.nanoTime();
        AppRunner.next(splash, 8000);
        // The splash screen must stay over 4.5 s after the ad showed before starting the next
        // screen.
        assertTrue((System.nanoTime() - shown) / 1_000_000 > 4500);
        AppRunner.pump(200);
        // splashRemove ran exactly once, and the splash activity is finishing.
        assertEquals(1, removed[0]);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unreachableServerIsRetriedThreeTimesThenDefaultsServe() throws Exception {
        int port;
        // Binding port 0 picks a free port; closing it at once leaves connections to it refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // configInfo is static, so an earlier test may have filled it.
        CommonTool.configInfo = "{}"; // as in a new process
        long start = System.nanoTime();
        GameActivity game = AppRunner.startApp("http://127.0.0.1:" + port + "/cop.json");
        // the first read and three retries 3 s apart
        AppRunner.waitFor(() -> copErrors() == 4, 12000);
        // Three 3 s delays put the fourth error past 9 s; 8.5 s leaves slack for timing.
        assertTrue((System.nanoTime() - start) / 1_000_000 > 8500);
        // Four more seconds without a new error shows no fifth attempt.
        AppRunner.pump(4000);
        assertEquals(4, copErrors());
        assertEquals("{}", CommonTool.configInfo);
        // The game still starts and becomes sActivity with the default config.
        assertEquals(game, CommonBaseSdk.sActivity);
    }

    private static int copErrors() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonTool")) {
            if (item.msg.startsWith("get cop config err")) {
                count++;
            }
        }
        return count;
    }
}
