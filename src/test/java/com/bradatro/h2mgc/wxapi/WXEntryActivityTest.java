/*
 * Covers the WeChat login entry from an auth response to the screen that ends the flow. Each test
 * answers a SendAuth response on a fresh WXEntryActivity, follows the activity it starts, and
 * checks the saved tg_service_token and the latest toast. setUp builds the shared state: privacy
 * agreed, an invalidate time, a null guest token, and account 10001 holding the WeChat openid and
 * two auth tokens. Tests change only the guest token or the account's user data to choose the
 * path: a plain login, a refused guest bind, a successful bind, or the web bind page.
 */
package com.bradatro.h2mgc.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import app.net.http.ConfigCache;
import com.bradatro.h2mgc.TinyGameApp;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.ui.WxWebLoginBindActivity;
import com.bradatro.h2mgc.account.xiaomi.AccountSessionStore;
import com.bradatro.h2mgc.server.BackendServer;
import com.bradatro.h2mgc.ui.LoginWaitingActivity;
import com.bradatro.h2mgc.ui.visitor.VisitorBindFailActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * A new rule instance for each test.
     */
    @Rule
    public BackendServer backend = new BackendServer();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Privacy is stored as agreed and the app is told so before any entry screen is built.
        ConfigCache.getInstance().put("prvcy_agree", "1");
        TinyGameApp.getInstance().onPrivacyAgreed();
        ConfigCache.getInstance().put("h5_gamecenter_account_invalidate_time", "" + System.currentTimeMillis());
        // Each test starts with no guest token. The guest tests save their own.
        AccountSessionStore.getInstance().saveServiceToken(null);
        // the account this WeChat user is bound to, with its tokens for login and for guest binding
        AccountManager am = AccountManager.get(context);
        Account account = new Account("10001", "com.xiaomi");
        Bundle data = new Bundle();
        data.putString("wx_openid", "wx-1");
        am.addAccountExplicitly(account, null, data);
        // URL-encoded JSON holding the uuid and the service token. token-alice is the value the
        // tests later expect as tg_service_token.
        String token = URLEncoder.encode("{\"uuid\":\"10001\",\"serviceToken\":\"token-alice\"}", "UTF-8");
        am.setAuthToken(account, "huyuh5game", token);
        // The same token is stored under both token types the flows can ask for.
        am.setAuthToken(account, "huyuh5v", token);
    }

    /**
     * Runs up to 500 rounds. Each round idles the main looper first, so posted work runs, then
     * sleeps 10 ms, about 5 seconds in all. The final assert fails the test if the condition is
     * still false.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * The openId wx-1 matches the wx_openid saved on the account in setUp. Only errCode differs
     * between tests.
     */
    private static SendAuth.Resp auth(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = "tiny_wx_login";
        resp.code = "wx-code";
        resp.openId = "wx-1";
        return resp;
    }

    /** Answers the auth on a fresh entry page and returns the page it opens next. */
    private Intent answer(SendAuth.Resp resp) throws Exception {
        // A fresh entry screen for each answer, so no earlier start is left in its queue.
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the first non-null one is
        // kept in next[0]. The short-circuit stops further pulls once it is set.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(entry).getNextStartedActivity()) != null);
        // The entry screen must have finished itself by the time it has started the next screen.
        assertTrue(entry.isFinishing());
        return next[0];
    }

    @Test
    public void anAuthResponseLogsInTheBoundAccountAndTheWaitingPageSaysSo() throws Exception {
        Intent next = answer(auth(BaseResp.ErrCode.ERR_OK));
        assertEquals(LoginWaitingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("token-alice", ConfigCache.getInstance().get("tg_service_token"));

        LoginWaitingActivity waiting = Robolectric.buildActivity(LoginWaitingActivity.class, next).setup().get();
        // Moves the main looper clock 2 seconds on, so the waiting page's delayed work runs before
        // the toast and finish are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(context.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void aGuestWhoseBindIsRefusedMayStillUseTheAccount() throws Exception {
        // With this guest token the entry must open the bind-failure screen, passing the guest
        // token and saving no service token.
        AccountSessionStore.getInstance().saveServiceToken("guest-bound");
        Intent next = answer(auth(BaseResp.ErrCode.ERR_OK));
        assertEquals(VisitorBindFailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("guest-bound", next.getStringExtra("tiny_game_visitor_serivice_token"));
        assertEquals(null, ConfigCache.getInstance().get("tg_service_token"));

        VisitorBindFailActivity fail = Robolectric.buildActivity(VisitorBindFailActivity.class, next).setup().get();
        // Clicking action signs in to the bound account anyway. That saves token-alice and starts
        // the waiting page, which then reports login success.
        fail.findViewById(R.id.action).performClick();
        assertEquals("token-alice", ConfigCache.getInstance().get("tg_service_token"));
        Intent waiting = shadowOf(fail).getNextStartedActivity();
        assertEquals(LoginWaitingActivity.class.getName(), waiting.getComponent().getClassName());
        Robolectric.buildActivity(LoginWaitingActivity.class, waiting).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(context.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestBindsAndTheWaitingPageSaysBound() throws Exception {
        // With guest-1, the bind goes through and the waiting page shows bind_succ, not
        // login_success.
        AccountSessionStore.getInstance().saveServiceToken("guest-1");
        Intent next = answer(auth(BaseResp.ErrCode.ERR_OK));
        assertEquals(LoginWaitingActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginWaitingActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(context.getString(R.string.bind_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserAskedForTheWebBindGetsThatPageWithTheGuestAndItsEndLogsIn() throws Exception {
        AccountSessionStore.getInstance().saveServiceToken("guest-1");
        AccountManager am = AccountManager.get(context);
        // Removing the openid and setting wx_web_bind routes the same auth response to the web
        // bind screen instead.
        am.setUserData(new Account("10001", "com.xiaomi"), "wx_openid", null);
        am.setUserData(new Account("10001", "com.xiaomi"), "wx_web_bind", "wx-1");
        Intent next = answer(auth(BaseResp.ErrCode.ERR_OK));
        WxWebLoginBindActivity bind = Robolectric.buildActivity(WxWebLoginBindActivity.class, next).setup().get();
        ViewGroup content = bind.findViewById(android.R.id.content);
        // The web view is the first child of the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(web.getSettings().getUserAgentString().endsWith(" visitorsServiceToken/guest-1"));
        // The bind page's base comes from the h2mgc.server system property.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(System.getProperty("h2mgc.server") + "/pass/sns/bind?sid=huyuh5v&"));
        // Loading the done URL must end the bind screen and save the account's token.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://account.passport.example/pass/sns/done?userId=10001&serviceToken=pass");
        waitFor(bind::isFinishing);
        assertEquals("token-alice", ConfigCache.getInstance().get("tg_service_token"));
    }

    @Test
    public void aDeniedAuthSaysSoOnceAndCloses() {
        // No waitFor is needed. One idle is enough for the toast and the finish.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(auth(BaseResp.ErrCode.ERR_AUTH_DENIED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        // Exactly one toast, so the denial is not reported twice.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.login_user_reject), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledAuthReportsACancel() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A cancel gives the login_cancel toast, not the denial text.
        entry.onResp(auth(BaseResp.ErrCode.ERR_USER_CANCEL));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        assertEquals(context.getString(R.string.login_cancel), ShadowToast.getTextOfLatestToast());
    }
}
