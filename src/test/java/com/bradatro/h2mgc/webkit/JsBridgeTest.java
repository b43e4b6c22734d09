/*
 * Runs the home screen through HomePage and plays the page's part for one bridge method after
 * another. Each step sends a call, then checks one of three things: the base64 reply written back
 * as a javascript URL, the activity the screen starts, or an effect on the clipboard, a dialog or
 * a view. Features that finish later report back through EventBus. The test posts a TaskEvent or
 * VideoPlayEvent carrying the callback id taken from the started intent, and the result must then
 * arrive as that call's callback. started() takes queued starts one at a time, so each test
 * consumes them in the order they happen.
 */
package com.bradatro.h2mgc.webkit;

import static com.bradatro.h2mgc.webkit.HomePage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.net.http.ConfigCache;
import app.util.crypto.CipherUtil;

import com.bradatro.h2mgc.data.VideoAdInfo;
import com.bradatro.h2mgc.event.TaskEvent;
import com.bradatro.h2mgc.event.VideoPlayEvent;
import com.bradatro.h2mgc.server.BackendServer;
import com.bradatro.h2mgc.util.DeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

/** Each bridge method, sent as the page sends it to the running home screen. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * JUnit builds a new test object for each test method, so each test gets its own BackendServer
     * rule.
     */
    @Rule
    public BackendServer backend = new BackendServer();

    /**
     * Stays null until a test builds its screen; closeHome depends on that.
     */
    private HomePage home;

    /**
     * Runs after each test, including a failed one.
     */
    @After
    public void closeHome() {
        // A test that failed inside the HomePage constructor never set the field, so there is
        // nothing to close.
        if (home != null) {
            home.close();
        }
    }

    /**
     * Gives the tests the clipboard service, the cache directory and shadow permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pairs alternating keys and values. For example, param("a", 1, "b", true) gives
     * {"a":1,"b":true} and param() gives {}. A key that is not a String throws ClassCastException,
     * and an odd count throws ArrayIndexOutOfBoundsException at the last key. Nested parameters
     * are built with nested calls.
     */
    private static JSONObject param(Object... pairs) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    /**
     * Waits through HomePage.waitFor, up to 200 rounds of 50 ms, for any started activity. Peeking
     * leaves the intent in the queue, so the get that follows returns that same intent and removes
     * it.
     */
    private Intent started(Class<?> screen) throws Exception {
        waitFor(() -> shadowOf(home.activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home.activity).getNextStartedActivity();
        // An implicit intent has no component and would throw here, so the action-only starts
        // (video_play, openInBrowser) are read straight from the shadow instead.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aTrustedPageGetsTheBridgeScriptFromTheAssets() throws Exception {
        // Uses the default page. The page that finishes below is a separate URL given straight to
        // the client.
        home = new HomePage();
        String page = "https://static.games.example/game/platform/index.html";
        // The whitelist gets the origin before onPageFinished. With it in place, finishing the
        // page must load a javascript URL that adds the marked asset script and calls _init with
        // version 101.
        RefererManager.getInstance().addWhitelist(new ArrayList<>(Collections.singletonList("https://static.games.example/")));
        android.webkit.WebViewClient client = shadowOf(home.platform).getWebViewClient();
        client.onPageFinished(home.platform, page);
        String src = "**WXAILXAIMOMIinjection**file:///android_asset/js/jsBridge-mix.js";
        assertTrue(home.lastUrl(), home.lastUrl().contains("newscript.src=\"" + src + "\""));
        assertTrue(home.lastUrl().contains("window.JsBridge._init({\"version\":\"101\"})"));

        // The marked src is fed back through shouldInterceptRequest. That must serve the bundled
        // script as JavaScript, not load it from the network.
        android.webkit.WebResourceResponse script = client.shouldInterceptRequest(home.platform, src);
        assertEquals("application/javascript", script.getMimeType());
        try (InputStream in = script.getData()) {
            // The delimiter \A makes Scanner return the whole stream as one token.
            String js = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Checks every entry point and migamecenter URL that HomePage.send and reply use, so
            // the bundled script and the helper agree.
            for (String part : new String[]{"_init", "_fetchQueue", "_handleMessageFromClient",
                    "migamecenter://dispatch_message/", "migamecenter://private/setresult/SCENE_FETCHQUEUE&"}) {
                assertTrue(part, js.contains(part));
            }
        }
    }

    @Test
    public void deviceAndNetworkInfoComeBackToThePage() throws Exception {
        // Opened on a URL instead of the default page so that get_session_data has a query to read
        // debug=1 from.
        home = new HomePage("https://static.games.example/game/platform/index.html?t=tiny&debug=1");
        // The callback is read straight after send. The reply must therefore already be written
        // while send idles the main looper.
        home.send("get_basedata_by_type", "cb1", param("type", "base"));
        assertEquals(DeviceInfo.imeiMd5, home.callback("cb1").getString("imei"));

        home.send("get_session_data", "cb2", param());
        // The session reply can come after send returns, so the test waits for the cb2 callback
        // before reading it.
        waitFor(() -> home.repliedTo("cb2"));
        JSONObject env = home.callback("cb2").getJSONObject("env");
        assertEquals("android", env.getString("platform"));
        assertEquals(String.valueOf(DeviceInfo.versionCode), env.getString("versionCode"));
        assertEquals(DeviceInfo.sdkInt, env.getInt("sdk"));
        assertTrue(env.getBoolean("isDebug")); // the page was opened with debug=1

        home.send("get_native_notify", "cb3", param("param", param("name", "network_status")));
        // Checks only that retCode is 1 in this environment.
        assertEquals(1, home.callback("cb3").getInt("retCode"));

        home.send("client_method_execute", "cb4", param("method", "is_restrict_imei"));
        // Checks only that the key is present, not its value.
        assertTrue(home.callback("cb4").has("isRestrictImei"));
    }

    @Test
    public void copyFillsTheClipboardAndBackLeavesAPageWithoutHistory() throws Exception {
        home = new HomePage();
        home.send("copy", "cb1", param("txt", "invite-code-42"));
        // Asserts the cb1 callback arrived before the clipboard is read.
        home.callback("cb1");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code-42", clipboard.getText().toString());

        // notify_back_key: the back key goes to the page as an event and the screen stays
        home.send("notify_back_key", "cb3", param("on", true));
        // View has no public getter for its key listener. It is read by reflection from View's
        // ListenerInfo (getListenerInfo, then mOnKeyListener).
        android.view.KeyEvent down = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        Object listeners = org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.view.View.class, home.platform, "getListenerInfo");
        android.view.View.OnKeyListener keys = org.robolectric.util.ReflectionHelpers.getField(listeners, "mOnKeyListener");
        // true means the listener consumed the key, so the activity never gets it.
        assertTrue(keys.onKey(home.platform, android.view.KeyEvent.KEYCODE_BACK, down));
        // The consumed key reaches the page as an event, marked by __event_id, not as a callback.
        assertEquals("sys:back", home.reply().getString("__event_id"));
        // Forwarding is turned off again before web_go_back. Because the page has no history, that
        // call finishes the screen.
        home.send("close_back_key", "cb4", param("on", false));

        home.send("web_go_back", "cb2", param());
        assertTrue(home.activity.isFinishing());
    }

    @Test
    public void featureCallsReachTheirJobsAndResultsReachThePage() throws Exception {
        home = new HomePage();
        // login: the permissions it asks for first, the login page once they are answered; logoff
        ConfigCache.getInstance().remove("dly_rqst_prmssn");
        org.robolectric.util.ReflectionHelpers.setStaticField(com.bradatro.h2mgc.ui.PrivacyActivity.class, "privacyAgreed", null);
        com.bradatro.h2mgc.util.GameCenterUtil.getDefaultPrefs().edit().putBoolean("key_permission_dialog_tips", true).apply();
        home.send("login_invalidate", "cb1", param("param", param("isGame", true)));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home.activity).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        // The permissions are granted on the application first, then the result arrives with
        // request code 2 and empty arrays. After that, the login screen must be started.
        home.activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        started(com.bradatro.h2mgc.account.ui.LoginActivity.class);
        home.send("logout_by_native", "cb2", param());
        waitFor(() -> home.repliedTo("cb2"));
        // Only checks that a retCode is present, whatever its value.
        assertNotNull(home.callback("cb2").get("retCode"));

        // pay: the wallet of the signed-in user, then the cashier
        ConfigCache.getInstance().put("tg_service_token", "token-alice");
        // h5_pay is reached through client_method_execute. Its own arguments sit in a nested param
        // object.
        home.send("client_method_execute", "cb3", param("method", "h5_pay",
                "param", param("gameId", "1001", "cpOrderId", "cp-1", "amount", 10)));
        started(com.bradatro.h2mgc.pay.CashierActivity.class);

        // share sheet
        home.send("share", "cb4", param("title", "Play", "url", "https://static.games.example/game/1001/"));
        // The share sheet is the latest Robolectric dialog, and its share_wx button must be
        // attached to a parent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(com.bradatro.h2mgc.R.id.share_wx).getParent() != null);

        // upload: the photo screen, whose result comes back as a TaskEvent
        home.send("upload_img", "cb5", param());
        // The upload screen receives the callback id as an extra. Posting it back in the TaskEvent
        // matches the result to cb5, and 77 comes back as rid.
        String uploadId = started(com.bradatro.h2mgc.ui.photo.PhotoTypeActivity.class).getStringExtra("webview_callback_id");
        EventBus.getDefault().post(new TaskEvent(77L, 0, uploadId));
        assertEquals(77L, home.callback("cb5").getLong("rid"));

        // rewarded video ad, whose end comes back as a VideoPlayEvent
        home.send("play_video_ad", "cb6", param("param", param("id", "ad-1", "videoUrl", "https://static.games.example/ad/1.mp4")));
        // The callback id here travels inside the parcelable VideoAdInfo extra. A play_finish
        // event with code 0 then gives retCode 0.
        VideoAdInfo ad = started(com.bradatro.h2mgc.ui.ad.PortVideoActivity.class).getParcelableExtra("video_player_info");
        EventBus.getDefault().post(new VideoPlayEvent(ad.callbackId, 0, "play_finish"));
        assertEquals(0, home.callback("cb6").getInt("retCode"));

        // desktop shortcut, made at once
        home.send("get_native_notify", "cb7", GameShortcutTaskTest.request("1005", true));
        // The shortcut reply can come after send returns, so the test waits for it.
        waitFor(() -> home.repliedTo("cb7"));
        assertEquals(0, home.callback("cb7").getInt("retCode"));
        // Drains main-looper work the shortcut queued before the screen is closed after the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Catches the saved-icon events of set_data_to_native's ThumbnailLoader. */
    public static class Icons {
        /**
         * A copy-on-write list is used because EventBus's default mode calls the subscriber on the
         * posting thread, while waitFor reads the list on the test thread.
         */
        final java.util.List<String> paths = new java.util.concurrent.CopyOnWriteArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void on(com.bradatro.h2mgc.event.UrlEvent saved) {
            paths.add(saved.url);
        }
    }

    @Test
    public void theRemainingBridgeMethodsReachTheirJobs() throws Exception {
        home = new HomePage();
        android.webkit.WebViewClient client = shadowOf(home.platform).getWebViewClient();
        // video_play: the system player on the url, the page told success
        home.send("video_play", "cb1", param("url", "https://static.games.example/v/1.mp4", "title", "Trailer"));
        // The system player is started with an implicit action intent, so it is read without
        // started().
        Intent video = shadowOf(home.activity).getNextStartedActivity();
        assertEquals("duokan.intent.action.VIDEO_PLAY", video.getAction());
        assertEquals("https://static.games.example/v/1.mp4", video.getDataString());
        assertEquals("Trailer", video.getStringExtra("mediaTitle"));
        assertEquals("success", home.callback("cb1").getString("msg"));

        // native_open_activity: an app link opens in the running home; openInBrowser: a plain view intent
        home.send("native_open_activity", "cb2", param("url", "tinygamecenter://openurl/https://static.games.example/game/1001/"));
        assertEquals("https://static.games.example/game/1001/", started(com.bradatro.h2mgc.ui.TinyHomeWebKitActivity.class).getStringExtra("web_kit"));
        home.send("openInBrowser", "cb3", param("url", "https://www.example.com/help"));
        Intent browser = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/help", browser.getDataString());

        // set_data_to_native: the game's icon (a protocol-relative url) downloaded to its cache file
        Icons icons = new Icons();
        // Registered before send so the saved-icon event cannot be missed.
        EventBus.getDefault().register(icons);
        home.send("set_data_to_native", "cb4", param("param", param("gameName", "Star Drift", "gameIcon", "//static.games.example/files/game_icon.png")));
        // The expected path resolves the protocol-relative URL with http:, and
        // CipherUtil.toFileName turns that URL into the cache file name. The event's url must
        // equal this absolute path exactly.
        String icon = new java.io.File(app.getCacheDir(), CipherUtil.toFileName("http://static.games.example/files/game_icon.png")).getAbsolutePath();
        waitFor(() -> icons.paths.contains(icon));
        EventBus.getDefault().unregister(icons);
        // The file must be non-empty, not just named.
        assertTrue(new java.io.File(icon).length() > 0);

        // cache_data_by_native: the run's tracked page views come back
        com.bradatro.h2mgc.report.tracker.PageViewTracker.getInstance().start();
        home.send("cache_data_by_native", "cb5", param());
        assertTrue(home.callback("cb5").getLong("start_time") > 0);
        assertEquals(0, home.callback("cb5").getInt("page_views"));

        // change_navigation_bar: answers fail whatever it is sent (as coded)
        home.send("change_navigation_bar", "cb6", param("param", param("goBackColorWhite", true), "title", "T"));
        assertEquals("fail", home.callback("cb6").getString("msg"));

        // client_loading_over: a page whose loading the server controls (l=1) hides the overlay on the call
        TinyWebView container = (TinyWebView) ((WebActivity) home.activity).getWebViewContainer();
        // Starting a page with l=1 must show the progress view. The later call is what hides it.
        client.onPageStarted(home.platform, "https://static.games.example/game/platform/index.html?l=1", null);
        assertEquals(android.view.View.VISIBLE, container.getProgressView().getVisibility());
        home.send("client_loading_over", "cb7", param());
        assertEquals(android.view.View.GONE, container.getProgressView().getVisibility());

        // history_not_records: the page just entered leaves the stack, so going back reaches the one before, then the next
        String pageA = "https://static.games.example/game/platform/a.html", pageB = "https://static.games.example/game/platform/b.html";
        // Each call returns true, so the client loads the page itself. After the three calls, the
        // history ends a.html, b.html, c.html.
        assertTrue(client.shouldOverrideUrlLoading(home.platform, pageA));
        assertTrue(client.shouldOverrideUrlLoading(home.platform, pageB));
        assertTrue(client.shouldOverrideUrlLoading(home.platform, "https://static.games.example/game/platform/c.html"));
        home.send("history_not_records", "cb8", param());
        // With c.html dropped, the first back step loads b.html and the second loads a.html.
        home.send("web_go_back", "cb9", param());
        assertEquals(pageB, home.lastUrl());
        home.send("web_go_back", "cb9", param());
        assertEquals(pageA, home.lastUrl());
        // close_back_key after notify_back_key: the back key walks the history again instead of going to the page
        home.send("notify_back_key", "cb10", param());
        home.send("close_back_key", "cb11", param());
        // The key listener is fetched by the same reflection as in the copy test.
        android.view.KeyEvent down = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        Object listeners = org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.view.View.class, home.platform, "getListenerInfo");
        android.view.View.OnKeyListener keys = org.robolectric.util.ReflectionHelpers.getField(listeners, "mOnKeyListener");
        // Back on b.html, the key press must load a.html and return true, because history walking
        // is restored.
        assertTrue(client.shouldOverrideUrlLoading(home.platform, pageB));
        assertTrue(keys.onKey(home.platform, android.view.KeyEvent.KEYCODE_BACK, down));
        assertEquals(pageA, home.lastUrl());
        // history_jumpout_webview: from here back no longer walks the history, the screen handles it
        home.send("history_jumpout_webview", "cb12", param());
        // Loads b.html on the platform view directly, bypassing the client.
        home.platform.loadUrl(pageB);
        // false hands the key back to the screen, so the URL stays b.html.
        assertFalse(keys.onKey(home.platform, android.view.KeyEvent.KEYCODE_BACK, down));
        assertEquals(pageB, home.lastUrl());

        // back_to_native: the home's back press, the page told it is left
        home.send("client_method_execute", "cb13", param("method", "back_to_native"));
        // back_to_native sends the page a sys:abort event, then finishes the screen.
        assertEquals("sys:abort", home.reply().getString("__event_id"));
        assertTrue(home.activity.isFinishing());
    }
}
