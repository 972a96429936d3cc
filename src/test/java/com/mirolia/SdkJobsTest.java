/*
 * Runs the SDK's side jobs inside a live game activity. Covered are the in-game web page (market
 * links, back key, downloads, close button and its orientation change), the exit dialog, the SIM
 * carrier check, and the loading of the carrier library once per process. Most tests start the app
 * through AppRunner, then drive views and listeners directly. Listeners that have no getter are
 * read through reflection. Outcomes are read from Robolectric shadows: started intents, toasts,
 * dialogs and log tags.
 */
package com.mirolia;

import static com.mirolia.AppRunner.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import com.eclipsesource.json.JsonValue;
import com.mirolia.game.GameActivity;
import com.mirolia.ul.CommonBaseSdk;
import com.mirolia.ul.CommonChannel;
import com.mirolia.ul.CommonTool;
import com.mirolia.ul.CommonUlWebView;
import com.mirolia.ul.LogoActivity;
import com.mirolia.ul.UnipayApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * Depth-first search in child order. It returns the first WebView under the given view, or
     * null when none is attached, and the close check relies on that null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The newer shouldOverrideUrlLoading overload takes a WebResourceRequest, so this one is built
     * as a main-frame GET with a gesture, no redirect and no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Opens a web page over a game configured for landscape. The page must lock the game to
     * portrait while it is open, hand market links to an ACTION_VIEW intent, go back one page per
     * back press, save and open downloads, and restore landscape when closed.
     */
    @Test
    public void webViewPageForcesPortraitOpensMarketLinksDownloadsAndCloses() throws Exception {
        // Set before launch, so the landscape orientation asked for here is what closing the page
        // must restore.
        CommonBaseSdk.sConfigJsonObject.set("screen_orientation", "landscape");
        GameActivity game = AppRunner.startApp(AppRunner.COP_FILE_URL);
        CommonUlWebView.ulWebView(JsonValue.readFrom("{\"url\":\"http://127.0.0.1/ad.html\"}"));
        AppRunner.pump(100);
        // The page is looked for in the game's window, the same place the close check later
        // expects it to be gone from.
        WebView webView = findWebView(game.getWindow().getDecorView());
        assertEquals("http://127.0.0.1/ad.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        ViewGroup page = (ViewGroup) webView.getParent();
        // The close button is expected as the second child of the WebView's parent, with a
        // background image already set.
        ImageView close = (ImageView) page.getChildAt(1);
        assertTrue(close.getBackground() != null);

        // market: links are taken over (true) and started as an ACTION_VIEW intent with the same
        // data string. Ordinary http links return false, so the WebView loads them itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("market://details?id=com.mirolia.game")));
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.mirolia.game", market.getDataString());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("http://127.0.0.1/next.html")));
        // older platforms call the overload that takes the URL text
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.mirolia.game"));
        // The string overload must start the same market intent as the request overload.
        assertEquals(market.getDataString(), shadowOf(game).getNextStartedActivity().getDataString());

        // one press of back goes back one page, and other keys reach the page
        shadowOf(webView).setCanGoBack(true);
        // The key listener has no public getter, so it is read from View's internal
        // mListenerInfo.mOnKeyListener; this relies on the framework's field names.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back goes down and then up, yet goBack runs only once, so the listener acts on just one
        // of the two events.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Returning false for other keys leaves them to the WebView.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        checkDownloads(game, shadowOf(webView).getDownloadListener());

        // The click must remove the WebView from the window and put the requested orientation back
        // to landscape.
        close.performClick();
        AppRunner.pump(100);
        assertNull(findWebView(game.getWindow().getDecorView()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
    }

    /** A download the page starts needs storage, then is saved and opened. */
    private static void checkDownloads(GameActivity game, DownloadListener download) throws Exception {
        // A three-byte file behind a file: URL lets a download finish without a network, and its
        // length can be checked afterwards.
        File offered = File.createTempFile("game", ".apk");
        Files.write(offered.toPath(), new byte[]{1, 2, 3});
        String url = offered.toURI().toString();

        // With external storage removed, the download is refused with the SD-card toast before
        // anything is fetched.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        download.onDownloadStart(url, "", "", "application/vnd.android.package-archive", 3);
        assertEquals("需要SD卡。", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        download.onDownloadStart(url, "", "", "application/vnd.android.package-archive", 3);
        // The copy finishes asynchronously, so the test waits up to five seconds for the intent
        // that opens the file.
        AppRunner.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null, 5000);
        Intent open = shadowOf(game).getNextStartedActivity();
        // The file is expected in the public Downloads folder under the URL's last path segment,
        // which here is the temp file's own name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), offered.getName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(saved), open.getData());
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertEquals(3, saved.length());

        // a failed download is logged and opens nothing
        download.onDownloadStart(url + ".missing", "", "", "", 0);
        // A URL with no file behind it must log under DownloaderTask; the extra pump gives a stray
        // open intent time to appear before the check that none was started.
        AppRunner.waitFor(() -> !ShadowLog.getLogsForTag("DownloaderTask").isEmpty(), 5000);
        AppRunner.pump(200);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Checks both buttons of the exit dialog: the negative button tells the game exit was declined
     * and closes the dialog, while the positive button finishes the game and exits the process
     * with status 0.
     */
    @Test
    public void exitDialogReturnsToTheGameOrExits() {
        GameActivity game = AppRunner.startApp(AppRunner.COP_FILE_URL);
        CommonChannel.showUlExit();
        // The dialog is not there until the main looper has run.
        AppRunner.pump(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出", shadowOf(dialog).getMessage().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Declining sends a GameExit result with code 0 to Lua and dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.pump(100);
        assertEquals(0, lua(CommonBaseSdk.Lua_Cmd_GameExit).get(0).get("code").asInt());
        assertFalse(dialog.isShowing());

        CommonChannel.showUlExit();
        AppRunner.pump(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // System.exit would end the JVM running the tests. This manager allows every permission
        // but turns any exit into a SecurityException carrying its status, which the catch below
        // can check. It needs a JVM that still allows System.setSecurityManager.
        SecurityManager exitBlocked = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitBlocked);
        try {
            // The exit happens during this pump, after the click has been handled.
            AppRunner.pump(100);
            // Reached only when the pump ran without any exit being attempted.
            throw new AssertionError("the process did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in finally so that later tests run without the exit block.
            System.setSecurityManager(null);
        }
        assertTrue(game.isFinishing());
    }

    @Test
    public void simCheckNamesTheCarrierAndLogoFallsBackWithoutSim() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The game activity is put in sActivity directly, without going through the launch flow
        // the other tests use.
        CommonBaseSdk.sActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // With no subscriber id, isOnCard gives true; after the carrier loop, with a subscriber id
        // set, it gives false.
        shadowOf(telephony).setSubscriberId(null);
        assertTrue(CommonChannel.isOnCard());
        // cardType starts at 2 so that LogoActivity's reset to CardType_NO can be seen.
        CommonTool.cardType = 2;
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertEquals(CommonTool.CardType_NO, CommonTool.cardType);

        // The carrier comes from the subscriber id's first five digits: 46000, 46002 and 46007
        // give China Mobile, 46001 China Unicom and 46003 China Telecom. The digits after the
        // prefix do not matter.
        String[][] carriers = {{"460001", "中国移动"}, {"460021", "中国移动"}, {"460071", "中国移动"},
                {"460011", "中国联通"}, {"460031", "中国电信"}};
        for (String[] carrier : carriers) {
            shadowOf(telephony).setSubscriberId(carrier[0] + "234567890");
            assertEquals(carrier[1], CommonTool.getProvidersName(context));
        }
        assertFalse(CommonChannel.isOnCard());
    }

    @Test
    public void carrierLibraryLoadsOnceAndOnlyInTheAppProcess() {
        Context context = RuntimeEnvironment.getApplication();
        // A process list holding only "<package>:remote" under this pid makes loadCmgcSo see that
        // it is running outside the app's main process.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName() + ":remote", Process.myPid(), null);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        UnipayApplication.loadCmgcSo(context);
        // Outside the main process it writes a single line under the application tag.
        assertTrue(ShadowLog.getLogsForTag("application").size() == 1);

        // Renaming the same process entry to the bare package name makes this the main process.
        // Each later call writes two lines, the second being its verdict, so the third line
        // overall is the load and the fifth reports that it was already loaded.
        process.processName = context.getPackageName();
        UnipayApplication.loadCmgcSo(context);
        UnipayApplication.loadCmgcSo(context);
        assertEquals("加载so", ShadowLog.getLogsForTag("application").get(2).msg);
        assertEquals("加载过了", ShadowLog.getLogsForTag("application").get(4).msg);
    }
}
