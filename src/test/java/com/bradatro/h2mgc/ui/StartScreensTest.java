package com.bradatro.h2mgc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.net.http.ConfigCache;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.server.BackendServer;
import com.bradatro.h2mgc.webkit.RefererManager;
import com.bradatro.h2mgc.webkit.WebViewContainer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Map;

/** Launch, privacy, home, game player, whitelist/referer/cookies, heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private static final String GAME = "https://static.games.example/game/1001/index.html?gameId=1001";

    @Rule
    public BackendServer backend = new BackendServer();

    @Before
    public void consentNotGivenInThisProcess() throws Exception {
        // PrivacyActivity keeps the answer in a static; a fresh process starts without it.
        Field field = PrivacyActivity.class.getDeclaredField("privacyAgreed");
        field.setAccessible(true);
        // The null target works because the field is static, and null is the value it is reset to.
        field.set(null, null);
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // setup only drives the lifecycle; idling afterwards lets anything the activity posted
        // while starting, such as a redirect, run before the caller reads started intents.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms; unlike the other waits this one asserts nothing, so callers
        // check the outcome with their own assertions.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void loadWhiteList() throws InterruptedException {
        // refreshConfig fetches the list from the server; GAME becoming trusted is the signal that
        // it has arrived.
        RefererManager.getInstance().refreshConfig();
        waitFor(() -> RefererManager.getInstance().isTrustedUrl(GAME));
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static ShadowWebView web(WebViewContainer container) {
        // The container wraps the platform WebView; its view is cast so the shadow can report
        // loaded URLs and the extra headers sent with them.
        return shadowOf((android.webkit.WebView) container.getWebView().getView());
    }

    @Test
    public void firstLaunchShowsPrivacyAndAgreeOpensHome() {
        // With no consent yet, a launcher start routes to PrivacyActivity.
        JointActivity joint = launch(JointActivity.class, launcherIntent());
        Intent next = shadowOf(joint).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());

        PrivacyActivity privacy = launch(PrivacyActivity.class, next);
        privacy.findViewById(R.id.action).performClick();
        Intent home = shadowOf(privacy).getNextStartedActivity();
        assertEquals(TinyHomeWebKitActivity.class.getName(), home.getComponent().getClassName());
        // The web_kit extra is passed from the privacy intent to home unchanged.
        assertEquals(next.getStringExtra("web_kit"), home.getStringExtra("web_kit"));
        assertTrue(home.getBooleanExtra("EXTRA_NO_SPLASH", false));
        assertTrue(privacy.isFinishing());

        // consent is kept: the next launch goes straight home
        Intent again = shadowOf(launch(JointActivity.class, launcherIntent())).getNextStartedActivity();
        assertEquals(TinyHomeWebKitActivity.class.getName(), again.getComponent().getClassName());
        // so does a bare link, with nothing after its scheme and host
        Intent bare = shadowOf(launch(JointActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tinygamecenter://openurl")))).getNextStartedActivity();
        // The bare link is routed exactly like the launcher start.
        assertEquals(TinyHomeWebKitActivity.class.getName(), bare.getComponent().getClassName());
    }

    @Test
    public void cancelLeavesTheAppWithoutConsent() {
        PrivacyActivity privacy = launch(PrivacyActivity.class, new Intent());
        privacy.findViewById(R.id.cancel).performClick();
        assertTrue(privacy.isFinishing());
        // Cancel starts nothing and leaves the static consent unset.
        assertNull(shadowOf(privacy).getNextStartedActivity());
        assertFalse(PrivacyActivity.isPrivacyAgreed());
    }

    @Test
    public void homeLoadsTheUrlItIsGivenAndOpensTheSplashUnlessTold() throws Exception {
        // Consent in ConfigCache lets home open directly, but without EXTRA_NO_SPLASH it still
        // starts SplashActivity first.
        ConfigCache.getInstance().put("prvcy_agree", "20260101");
        Intent intent = new Intent().putExtra("web_kit", GAME);
        org.robolectric.android.controller.ActivityController<TinyHomeWebKitActivity> controller =
                Robolectric.buildActivity(TinyHomeWebKitActivity.class, intent).setup();
        TinyHomeWebKitActivity home = controller.get();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The URL is loaded after setup returns, so the test polls until the shadow records one.
        waitFor(() -> web(home.getWebViewContainer()).getLastLoadedUrl() != null);
        assertEquals(GAME, web(home.getWebViewContainer()).getLastLoadedUrl());

        // a later start of the (singleTask) home, such as a routed openurl link, loads its page there
        String page = "https://static.games.example/game/platform/event.html";
        // newIntent delivers a second web_kit to the same instance, and that page must replace the
        // one loaded earlier.
        controller.newIntent(new Intent().putExtra("web_kit", page));
        waitFor(() -> page.equals(web(home.getWebViewContainer()).getLastLoadedUrl()));
        assertEquals(page, web(home.getWebViewContainer()).getLastLoadedUrl());
    }

    @Test
    public void openGameLinkOpensThePlayerInTheServersOrientation() throws Exception {
        ConfigCache.getInstance().put("prvcy_agree", "20260101");
        loadWhiteList();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tinygamecenter://opengame/" + GAME));
        // Resolving the link through the package manager shows the opengame scheme is routed by
        // the manifest to TinyGameWebKitActivity, not only launched directly.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(TinyGameWebKitActivity.class.getName(), info.activityInfo.name);

        TinyGameWebKitActivity game = launch(TinyGameWebKitActivity.class, link);
        // The orientation is applied once the server's answer arrives, hence the wait before the
        // assertion.
        waitFor(() -> game.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // The id comes from the gameId=1001 query parameter of the URL that follows opengame/.
        assertEquals("1001", game.gameId);
        waitFor(() -> web(game.getWebViewContainer()).getLastLoadedUrl() != null);
        assertEquals(GAME, web(game.getWebViewContainer()).getLastLoadedUrl());
    }

    @Test
    public void backFromAGameOpenedOnTheDesktopGoesHome() throws Exception {
        ConfigCache.getInstance().put("prvcy_agree", "20260101");
        loadWhiteList();
        // canGoBack=false together with the desktop origin extra makes back leave the game and
        // reopen home with man_open_home_page set.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tinygamecenter://opengame/" + GAME + "&canGoBack=false"))
                .putExtra("com.bradatro.h2mgc.rprt_from_app", "com.bradatro.h2mgc.rprt_from_dsktp");
        TinyGameWebKitActivity game = launch(TinyGameWebKitActivity.class, link);
        // onKeyUp is called directly with keycode 4, the value of KEYCODE_BACK, on an ACTION_UP
        // event.
        game.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, 4));
        assertTrue(game.isFinishing());
        Intent home = shadowOf(game).getNextStartedActivity();
        assertEquals(TinyHomeWebKitActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("man_open_home_page", false));
    }

    @Test
    public void anUntouchedGameDimsAfterThreeMinutesAndATouchBrightensIt() throws Exception {
        ConfigCache.getInstance().put("prvcy_agree", "20260101");
        loadWhiteList();
        TinyGameWebKitActivity game = launch(TinyGameWebKitActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tinygamecenter://opengame/" + GAME)));
        // Advancing the looper three minutes with no touch fires the dimming timer, which lowers
        // the window brightness to 0.1.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(3));
        assertEquals(0.1f, game.getWindow().getAttributes().screenBrightness, 0.001f);
        // Any ACTION_DOWN brings back -1, the window value that leaves brightness to the system.
        game.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(-1f, game.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void gameUrlOffTheWhiteListIsRefusedAndNotLoaded() throws Exception {
        ConfigCache.getInstance().put("prvcy_agree", "20260101");
        loadWhiteList();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tinygamecenter://opengame/https://evil.example/g.html"));
        // Only create() is run: the off-list URL makes the activity finish during creation without
        // building its web view container, so getWebViewContainer is null.
        TinyGameWebKitActivity game = Robolectric.buildActivity(TinyGameWebKitActivity.class, link).create().get();
        assertTrue(game.isFinishing());
        assertNull(game.getWebViewContainer());
    }

    @Test
    public void hostOffTheWhiteListGetsNoRefererOrCookies() throws Exception {
        ConfigCache.getInstance().put("prvcy_agree", "20260101");
        loadWhiteList();
        WebViewContainer container = launch(TinyHomeWebKitActivity.class,
                new Intent().putExtra("EXTRA_NO_SPLASH", true)).getWebViewContainer();
        CookieManager cookies = CookieManager.getInstance();

        // evil.example is not on the whitelist, so its page still loads, but without a Referer
        // header or cookies.
        container.loadUrl("https://evil.example/page.html");
        assertEquals("https://evil.example/page.html", web(container).getLastLoadedUrl());
        Map<String, String> headers = web(container).getLastAdditionalHttpHeaders();
        // The header map may be missing entirely, so null also counts as no Referer.
        assertTrue(headers == null || !headers.containsKey("Referer"));
        assertNull(cookies.getCookie("https://evil.example/page.html"));
        // a secure page loads no http resources
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) container.getWebView().getView()).getSettings().getMixedContentMode());

        // the whitelisted game page gets the app's cookies
        container.loadUrl(GAME);
        // The cookie string is checked by substring because it may hold more than tinyGame=true.
        assertTrue(cookies.getCookie(GAME).contains("tinyGame=true"));
        // the server's referlist maps the partner's pages to a referer
        container.loadUrl("https://h5.partner.example/a.html");
        // The partner page gets its Referer from the referlist mapping, not from the page that was
        // loaded before it.
        assertEquals("https://static.games.example/", web(container).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void geolocationPromptPassesTheUsersAnswerAndRetainsIt() throws Exception {
        ConfigCache.getInstance().put("prvcy_agree", "20260101");
        WebViewContainer container = launch(TinyHomeWebKitActivity.class,
                new Intent().putExtra("EXTRA_NO_SPLASH", true)).getWebViewContainer();
        final String[] answer = new String[1];
        // The prompt opens a dialog; the callback joins its three arguments into one string so the
        // answer can be checked after the click.
        web(container).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://static.games.example",
                (origin, allow, retain) -> answer[0] = origin + " " + allow + " " + retain);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is expected to give allow false and retain false for the same
        // origin.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("https://static.games.example false false", answer[0]);
    }

    @Test
    public void aWebScreenInFrontSendsTheHeartbeatWhenSignedIn() throws Exception {
        // OnlineReporter's static instance is cleared so this test starts with no reporter, as a
        // fresh process would.
        Field instance = com.bradatro.h2mgc.report.OnlineReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConfigCache.getInstance().put("prvcy_agree", "20260101");
        // A stored service token is what makes the session count as signed in for the heartbeat.
        ConfigCache.getInstance().put("tg_service_token", "token-alice");
        launch(TinyHomeWebKitActivity.class, new Intent().putExtra("EXTRA_NO_SPLASH", true));
        // The backend rule records each heartbeat it receives; the test waits for the first one
        // and checks its fromApp and appVersion fields.
        waitFor(() -> !backend.heartbeats().isEmpty());
        assertEquals("tinygame", backend.heartbeats().get(0).get("fromApp"));
        assertEquals("1.1.29", backend.heartbeats().get(0).get("appVersion"));
    }
}
