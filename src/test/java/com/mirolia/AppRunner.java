/*
 * Test helpers that boot the app screen by screen from the launcher intent, wait on conditions
 * while real time and the paused main looper both advance, and read back what the SDK sent to Lua
 * by parsing LuaBridge log lines. Those lines are the command, a space and the JSON, and lua
 * relies on that format. New Lua messages are also printed to stdout as they appear, with
 * printedLua tracking how many have been printed.
 */
package com.mirolia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.eclipsesource.json.JsonObject;
import com.mirolia.game.GameActivity;
import com.mirolia.ul.CommonBaseSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric as the system would: real time passes for the SDK's timer thread
 * while the main looper's clock is moved along with it.
 */
public class AppRunner {
    /**
     * A file URI to the operator config under stubs/cop, relative to the test run's working
     * directory.
     */
    public static final String COP_FILE_URL = new File("stubs/cop/cop.json").toURI().toString();
    /**
     * Index of the next LuaBridge log to print; startApp resets it.
     */
    private static int printedLua = 0;

    /** Lets ms of real time pass, running the main looper as it goes. */
    public static void pump(long ms) {
        waitFor(() -> false, ms, false);
    }

    public static void waitFor(BooleanSupplier done, long ms) {
        waitFor(done, ms, true);
    }

    private static void waitFor(BooleanSupplier done, long ms, boolean mustHappen) {
        // Deadline in nanoTime; e.g. ms of 2000 allows about 40 polls of 50 ms before failing.
        long end = System.nanoTime() + ms * 1_000_000L;
        // The condition is checked before any waiting, so one already true returns at once without
        // running the looper.
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                if (mustHappen) {
                    fail("not reached within " + ms + " ms");
                }
                return;
            }
            try {
                // Sleeping lets the SDK's timer thread run in real time; idling then runs main
                // looper tasks due in the same 50 ms, keeping both clocks roughly in step.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            printNewLua();
        }
    }

    /** Every message the game's Lua side has received in this test. */
    public static List<JsonObject> lua(String cmd) {
        List<JsonObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LuaBridge")) {
            // The space after cmd stops a command that is a prefix of a longer one from matching
            // it.
            if (item.msg.startsWith(cmd + " ")) {
                found.add(JsonObject.readFrom(item.msg.substring(cmd.length() + 1)));
            }
        }
        return found;
    }

    /** The Lua side's ad results of one type, in order. */
    public static List<JsonObject> advResults(String type) {
        List<JsonObject> results = new ArrayList<>();
        for (JsonObject result : lua(CommonBaseSdk.Lua_Cmd_AdvShowResult)) {
            if (type.equals(result.get("type").asString())) {
                results.add(result);
            }
        }
        return results;
    }

    public static List<Integer> advCodes(String type) {
        List<Integer> codes = new ArrayList<>();
        for (JsonObject result : advResults(type)) {
            codes.add(result.get("code").asInt());
        }
        return codes;
    }

    private static void printNewLua() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("LuaBridge");
        // When a log reset shrinks the list, the counter drops to its size: items already there
        // are skipped and only later ones are printed.
        printedLua = Math.min(printedLua, items.size());
        for (; printedLua < items.size(); printedLua++) {
            System.out.println("lua <- " + items.get(printedLua).msg);
        }
    }

    /**
     * Starts the app from the manifest's launcher and follows it to the game activity. copUrl,
     * when not null, replaces the config's cop_url.
     */
    public static GameActivity startApp(String copUrl) {
        printedLua = 0;
        Context context = RuntimeEnvironment.getApplication();
        if (copUrl != null) {
            // sConfigJsonObject must already be loaded here, or set throws.
            CommonBaseSdk.sConfigJsonObject.set("cop_url", copUrl);
        }
        Activity logo = show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Logo must lead to splash within 10 s and splash to game within 15 s, or the test fails.
        Activity splash = show(next(logo, 10000));
        return (GameActivity) show(next(splash, 15000));
    }

    /** An operator config file for cop_url. */
    public static String copFile(String json) {
        try {
            // Each call writes a new temp file, so tests do not share configs.
            File file = File.createTempFile("cop", ".json");
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
            return file.toURI().toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits for the screen that from starts and returns its intent. */
    public static Intent next(Activity from, long ms) {
        // peek checks without consuming, so getNextStartedActivity below still returns the intent.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, ms);
        return shadowOf(from).getNextStartedActivity();
    }

    public static Activity show(Intent intent) {
        assertNotNull(intent.getComponent());
        try {
            // The activity is built straight from the intent's component and put through full
            // setup, as if the system had started it.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("screen: " + screen.getName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
