/*
 * Drives LoginManager under Robolectric, using the BackendServer rule and the shadowed
 * AccountManager, through each login path: an existing system account, a local sign-in that waits
 * on the authenticator, the phone quick-login fallback, the two-day token refresh, logoff, guest
 * binding and the choice of login page. Each test gives LoginManager a callback that appends to
 * results. The order and count of entries show which answers came, and whether they came at once
 * or later, in which case waitFor is needed. setUp grants privacy consent and stamps the token
 * fetch time as now before each test.
 */
package com.bradatro.h2mgc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.net.http.ConfigCache;
import com.bradatro.h2mgc.TinyGameApp;
import com.bradatro.h2mgc.account.ui.LoginActivity;
import com.bradatro.h2mgc.account.ui.PhoneQuickLoginActivity;
import com.bradatro.h2mgc.server.BackendServer;
import com.bradatro.h2mgc.ui.visitor.VisitorBindActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    @Rule
    public BackendServer backend = new BackendServer();

    private AccountManager am;
    private Activity activity;
    /**
     * Every callback in these tests is results::add, so answers of different types (LoginResult,
     * TinyAccountInfo, Boolean) land here in arrival order, and tests read them by position.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Builds the auth token an account stores: a JSON object with uuid and serviceToken,
     * URL-encoded as UTF-8, so quotes become %22 and braces %7B and %7D; the first test shows
     * LoginManager reading both fields back from it.
     */
    static String token(String uuid, String serviceToken) throws Exception {
        return URLEncoder.encode("{\"uuid\":\"" + uuid + "\",\"serviceToken\":\"" + serviceToken + "\"}", "UTF-8");
    }

    /**
     * Polls the condition up to 500 times, draining the main looper and sleeping 10 ms between
     * tries (about 5 s of sleep in all), so work posted back from other threads gets run; the
     * final assertTrue fails the test if the condition never held.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Before
    public void setUp() {
        // Accounts and tokens set through this manager are the ones the login checks read, as the
        // first test shows.
        am = AccountManager.get(RuntimeEnvironment.getApplication());
        // A plain started activity passed as the caller; the screens it is asked to start are read
        // back from its shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // after the privacy consent, as every login is (it starts the push service the login tells)
        ConfigCache.getInstance().put("prvcy_agree", "1");
        TinyGameApp.getInstance().onPrivacyAgreed();
        // a token fetched now is not due for its two-day refresh
        ConfigCache.getInstance().put("h5_gamecenter_account_invalidate_time", "" + System.currentTimeMillis());
    }

    /** Records the request code of the screen it was asked to start for a result. */
    public static class Host extends Activity {
        int requestCode;

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            // The code is recorded before calling super, which still lets the shadow log the
            // started intent for getNextStartedActivity.
            this.requestCode = requestCode;
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Adds an account of the type the login looks for, with password "secret", and stores token
     * under the service id sid, so peekAuthToken(account, sid) returns it.
     */
    private Account addAccount(String name, String sid, String token) {
        Account account = new Account(name, "com.xiaomi");
        am.addAccountExplicitly(account, "secret", null);
        am.setAuthToken(account, sid, token);
        return account;
    }

    @Test
    public void aSystemAccountLogsInAtOnceAndItsServiceTokenIsSaved() throws Exception {
        addAccount("10001", "huyuh5game", token("10001", "st-1"));
        // A system account that already holds a token lets login answer Success synchronously,
        // which is why results.get(0) is read with no wait.
        LoginManager.getInstance().login(activity, results::add, false, "home", null);
        assertEquals(LoginManager.LoginResult.Success, results.get(0));

        // fetchServiceToken answers later, so the test waits for the second entry before reading
        // the TinyAccountInfo and the two ConfigCache keys it saved.
        LoginManager.getInstance().fetchServiceToken(activity, results::add, null);
        waitFor(() -> results.size() == 2);
        assertEquals("10001", ((TinyAccountInfo) results.get(1)).uuid);
        assertEquals("st-1", ConfigCache.getInstance().get("tg_service_token"));
        assertEquals("10001", ConfigCache.getInstance().get("huyu_uuid"));
    }

    @Test
    public void aLocalLoginSucceedsOnceTheAuthenticatorAddsTheAccount() throws Exception {
        shadowOf(am).addAuthenticator("com.xiaomi");
        // With useLocal true and an authenticator registered, login switches to the local account
        // manager and gives no answer until an account appears.
        LoginManager.getInstance().login(activity, results::add, true, "home", null);
        assertTrue(LoginManager.getInstance().getAccountManager().isUseLocal());
        assertTrue(results.isEmpty());
        // the user signs in on the authenticator's page
        shadowOf(am).addAccount(new Account("10002", "com.xiaomi"));
        waitFor(() -> results.size() == 1);
        assertEquals(LoginManager.LoginResult.Success, results.get(0));
    }

    @Test
    public void aLoginWithNoCallbackEndsQuietlyOnceTheAccountIsAdded() throws Exception {
        shadowOf(am).addAuthenticator("com.xiaomi");
        // With a null callback, the test passes only if adding the account ends the login without
        // an exception and without starting a screen.
        LoginManager.getInstance().login(activity, null, false, "home", null);
        shadowOf(am).addAccount(new Account("10002", "com.xiaomi"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLocalLoginWithNoAuthenticatorOpensPhoneQuickLogin() throws Exception {
        // No authenticator is registered here, so the flow falls back to PhoneQuickLoginActivity,
        // carrying "guest-1" in the visitor extra, and the callback stays silent.
        LoginManager.getInstance().login(activity, results::add, true, "home", "guest-1");
        shadowOf(am).addAccount(new Account("10002", "com.xiaomi"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneQuickLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("guest-1", next.getStringExtra("tiny_game_visitor_serivice_token"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void aTokenOlderThanTwoDaysIsDroppedAndTheSignInAskedAgain() throws Exception {
        shadowOf(am).addAuthenticator("com.xiaomi");
        Account account = addAccount("10001", "huyuh5game", token("10001", "st-1"));
        // A stored fetch time of 0 lies more than two days before now, so this token counts as due
        // for refresh.
        ConfigCache.getInstance().put("h5_gamecenter_account_invalidate_time", "0");
        final Host host = Robolectric.buildActivity(Host.class).setup().get();
        LoginManager.getInstance().fetchServiceToken(host, results::add, null);
        // Waits until the host is asked for request code 512; by then the old token must be gone
        // from the account, the fetch time rewritten, and no answer given yet.
        waitFor(() -> host.requestCode == 512);
        assertTrue(shadowOf(host).getNextStartedActivity() != null);
        assertNull(am.peekAuthToken(account, "huyuh5game"));
        assertFalse("0".equals(ConfigCache.getInstance().get("h5_gamecenter_account_invalidate_time")));
        assertTrue(results.isEmpty());
    }

    @Test
    public void logoffRemovesTheSystemAccountAndTheSavedToken() throws Exception {
        addAccount("10001", "huyuh5game", token("10001", "st-1"));
        // Saves the token into ConfigCache first, so the test can see logoff clear it.
        LoginManager.getInstance().saveAccountInfo(new TinyAccountInfo("10001", "st-1"));
        // With a system account present, logoff answers later, once the account is removed; the
        // answer is Boolean.TRUE and login falls back to local mode.
        LoginManager.getInstance().logoff(results::add);
        waitFor(() -> results.size() == 1);
        assertEquals(Boolean.TRUE, results.get(0));
        assertEquals(0, am.getAccountsByType("com.xiaomi").length);
        assertNull(ConfigCache.getInstance().get("tg_service_token"));
        assertFalse(LoginManager.getInstance().isLoginInProgress());
        assertTrue(LoginManager.getInstance().getAccountManager().isUseLocal());
    }

    @Test
    public void logoffWithNoSystemAccountStillClearsTheSavedToken() {
        LoginManager.getInstance().saveAccountInfo(new TinyAccountInfo("10001", "st-1"));
        // Without a system account, logoff answers TRUE synchronously (read with no wait) and
        // still clears both the token and the uuid.
        LoginManager.getInstance().logoff(results::add);
        assertEquals(Boolean.TRUE, results.get(0));
        assertNull(ConfigCache.getInstance().get("tg_service_token"));
        assertNull(ConfigCache.getInstance().get("huyu_uuid"));
        assertFalse(LoginManager.getInstance().isLoginInProgress());
    }

    @Test
    public void aGuestBindsToAnAccountOnceAndASecondGuestIsRefused() throws Exception {
        // Guest "guest-1" binds to account 10001: the answer is not local and the service token is
        // saved.
        LoginManager.getInstance().handleServiceToken(token("10001", "token-alice"), results::add, "guest-1");
        waitFor(() -> results.size() == 1);
        TinyAccountInfo bound = (TinyAccountInfo) results.get(0);
        assertFalse(bound.useLocal);
        assertEquals("10001", bound.uuid);
        assertEquals("token-alice", ConfigCache.getInstance().get("tg_service_token"));

        // Clears the saved info so the second call starts logged out; the same account with
        // another guest, "guest-2", is refused, answered as local with no token saved.
        LoginManager.getInstance().saveAccountInfo(null);
        LoginManager.getInstance().handleServiceToken(token("10001", "token-alice"), results::add, "guest-2");
        waitFor(() -> results.size() == 2);
        assertTrue(((TinyAccountInfo) results.get(1)).useLocal);
        assertNull(ConfigCache.getInstance().get("tg_service_token"));

        // a login page that gets the refusal offers the bind-fail page instead of closing as logged in
        com.bradatro.h2mgc.account.ui.PasswordLoginActivity page =
                Robolectric.buildActivity(com.bradatro.h2mgc.account.ui.PasswordLoginActivity.class).setup().get();
        // Hands the refused info straight to the page's callback; the screen it starts carries the
        // refused guest token "guest-2".
        page.onReceiveValue((TinyAccountInfo) results.get(1));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(com.bradatro.h2mgc.ui.visitor.VisitorBindFailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("guest-2", next.getStringExtra("tiny_game_visitor_serivice_token"));
    }

    @Test
    public void aMalformedTokenSavesNothing() throws Exception {
        LoginManager.getInstance().saveAccountInfo(new TinyAccountInfo("10001", "st-1"));
        // "not%20json" URL-decodes to text that is not a JSON object, so parsing fails: the
        // earlier "st-1" stays saved and the synchronous answer has a null serviceToken.
        LoginManager.getInstance().handleServiceToken("not%20json", results::add, null);
        assertEquals("st-1", ConfigCache.getInstance().get("tg_service_token"));
        assertNull(((TinyAccountInfo) results.get(0)).serviceToken);
    }

    @Test
    public void theLoginPageSendsAGuestToTheBindScreenUnlessLoginIsAsked() {
        // Called twice with the same guest: false sends it to VisitorBindActivity with the guest
        // token and page id "p1", and true sends it to LoginActivity with the guest token.
        LoginManager.getInstance().startLoginPage(activity, "home", "p1", "guest-1", false, null);
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisitorBindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("guest-1", bind.getStringExtra("tiny_game_visitor_serivice_token"));
        assertEquals("p1", bind.getStringExtra("page_id"));

        LoginManager.getInstance().startLoginPage(activity, "home", "p1", "guest-1", true, null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("guest-1", login.getStringExtra("tiny_game_visitor_serivice_token"));
    }
}
