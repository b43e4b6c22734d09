/*
 * Walks the risk, register, find-password, bind and guest screens through whole flows under
 * Robolectric, with the BackendServer rule and no account until a test adds one. A flow starts on
 * one screen and taps through click, and next() turns each started intent into the following
 * screen, so extras pass along as they would between screens. Web-based screens are driven by
 * handing their web view client a URL, as if the loaded page had navigated there, and are read
 * back through the last URL loaded. Each test ends by checking who is logged in, a stored
 * user-data value, or that the screen finished.
 */
package com.bradatro.h2mgc.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.net.http.ConfigCache;
import app.util.ScreenUtils;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.TinyGameApp;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.xiaomi.AccountServiceProvider;
import com.bradatro.h2mgc.server.BackendServer;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.bradatro.h2mgc.ui.visitor.VisitorBindActivity;
import com.bradatro.h2mgc.ui.visitor.VisitorBindSuccActivity;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.f;
import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndBindScreensTest {
    @Rule
    public BackendServer backend = new BackendServer();

    private Context context;
    private AccountManager am;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        am = AccountManager.get(context);
        ConfigCache.getInstance().put("prvcy_agree", "1");
        TinyGameApp.getInstance().onPrivacyAgreed();
        // Stamping the fetch time as now keeps stored tokens from counting as due for the two-day
        // refresh.
        ConfigCache.getInstance().put("h5_gamecenter_account_invalidate_time", "" + System.currentTimeMillis());
        LoginManager.initialize(context);
        // LoginManager was just initialized on this test's context; the provider's private service
        // field is then nulled through reflection.
        Field service = AccountServiceProvider.class.getDeclaredField("service");
        service.setAccessible(true);
        service.set(AccountServiceProvider.getInstance(), null);
    }

    /**
     * Adds an account with password "secret", one user-data entry key=value, and a huyuh5game
     * token from token(name, "st-" + name); for "10001" that is service token "st-10001".
     */
    private Account addAccount(String name, String key, String value) throws Exception {
        Account account = new Account(name, "com.xiaomi");
        Bundle data = new Bundle();
        data.putString(key, value);
        am.addAccountExplicitly(account, "secret", data);
        am.setAuthToken(account, "huyuh5game", token(name, "st-" + name));
        return account;
    }

    /**
     * The URL-encoded JSON with uuid and serviceToken that accounts store as their token.
     */
    private static String token(String uuid, String st) throws Exception {
        return URLEncoder.encode("{\"uuid\":\"" + uuid + "\",\"serviceToken\":\"" + st + "\"}", "UTF-8");
    }

    /**
     * Up to 500 rounds of draining the main looper plus a 10 ms sleep, then a final assert that
     * fails if the condition never held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static void click(View view) throws Exception {
        // Zeroes the private static last-tap time, so the screens' tap throttle never drops a
        // test's tap.
        Field last = ScreenUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
    }

    /**
     * Asserts the next started screen is of the given type and builds it from that intent, so
     * extras set by the previous screen reach it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Child i of the page's content frame: its web view (0) or close panel (1). */
    private static View child(Activity page, int i) {
        return ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
    }

    /** The page's web view opens a URL, as its page would. */
    private static void pageOpens(Activity page, String url) {
        WebView web = (WebView) child(page, 0);
        // Calls the shadow's web view client directly, so the URL reaches the page's handling
        // without any network load.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static String lastUrl(Activity page) {
        return shadowOf((WebView) child(page, 0)).getLastLoadedUrl();
    }

    private static String loggedIn() {
        // Null when no account info is saved, otherwise the saved uuid.
        return LoginManager.getInstance().getAccountInfo() == null ? null : LoginManager.getInstance().getAccountInfo().uuid;
    }

    @Test
    public void passwordLoginAtRiskPassesTheRiskPageAndLogsIn() throws Exception {
        // The account carries a risk_url, so the password login ends on LoginRiskActivity instead
        // of logging in directly.
        addAccount("10001", "risk_url", f.e + "/risk?id=1");
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        login.userIdInput.setText("10001");
        login.passwordInput.setText("secret");
        click(login.findViewById(R.id.login));
        waitFor(login::isFinishing);
        // The login page hands over to the risk screen, whose web view has loaded the risk URL.
        LoginRiskActivity risk = next(login, LoginRiskActivity.class);
        assertTrue(lastUrl(risk).endsWith("/pass/risk?id=1"));
        // Opening the done URL with userId 10001 finishes the risk screen, logs 10001 in and marks
        // actionSucceeded.
        pageOpens(risk, f.e + "/risk/done?userId=10001&serviceToken=pass");
        waitFor(risk::isFinishing);
        assertEquals("10001", loggedIn());
        assertTrue(risk.actionSucceeded);

        // A new risk screen built from the same intent: tapping the close panel, child 1, finishes
        // it.
        LoginRiskActivity closed = Robolectric.buildActivity(LoginRiskActivity.class, risk.getIntent()).setup().get();
        child(closed, 1).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void phoneRegisterSendsATicketRegistersTheNumberAndLogsIn() throws Exception {
        final String phone = "13900000000";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register button on the login screen opens PhoneRegisterActivity; the code and
        // countdown behave as on the quick-login screen.
        click(login.findViewById(R.id.phone_register));
        PhoneRegisterActivity page = next(login, PhoneRegisterActivity.class);
        TextView getCode = page.findViewById(R.id.forget_psw_ticket);
        page.userIdInput.setText(phone);
        click(getCode);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.ticket_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals(page.getString(R.string.retry_get_ticket, 60), getCode.getText().toString());

        page.passwordInput.setText(PhoneLoginController.lastTicket(phone));
        // The register screen's own phone_register button submits the number and the code.
        click(page.findViewById(R.id.phone_register));
        // the number is now an account, signed in with the token the account service gave it
        waitFor(page::isFinishing);
        assertEquals(phone, loggedIn());
        assertFalse(ConfigCache.getInstance().get("tg_service_token").isEmpty());
    }

    @Test
    public void theForgetLinkOpensFindPasswordWhoseEndLogsIn() throws Exception {
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        click(login.findViewById(R.id.forget_psw_ticket));
        // The forget link opens FindPswActivity with report source "login_password" and the
        // forget-password page loaded.
        FindPswActivity find = next(login, FindPswActivity.class);
        assertEquals("login_password", find.reportFrom);
        assertTrue(lastUrl(find).endsWith("/pass/forgetPassword"));
        // the account is new to the device: the login runs on the token the page hands over
        pageOpens(find, f.e + "/forgetPassword/done?userId=20002&serviceToken=" + URLEncoder.encode(token("20002", "st-2"), "UTF-8"));
        // The screen finishes at once on the done URL while the login goes on in the background,
        // hence the wait for 20002.
        assertTrue(find.isFinishing());
        waitFor(() -> "20002".equals(loggedIn()));
        assertEquals("st-2", ConfigCache.getInstance().get("tg_service_token"));
        assertTrue(find.actionSucceeded);
    }

    @Test
    public void wxBindBindsTheWeChatUserToTheLoggedInAccount() throws Exception {
        Account account = addAccount("10001", "phone", "13800000000");
        // a WeChat sign-in with an unbound user keeps its bind parameter; a login follows
        WxBindActivity.setBindParameter(new SNSBindParameter("wx-code", "wx-9", f.e + "/sns/bind?sid=huyuh5game"));
        // Logs account 10001 in with its token and null callbacks, so the bind has a logged-in
        // account to bind to.
        LoginManager.getInstance().loginWithAccountInfo(
                new AccountInfo.a_2().k("10001").c(token("10001", "st-10001")).a(), null, null);
        BaseActivity web = Robolectric.buildActivity(BaseActivity.class).setup().get();
        WxBindActivity.start(web, "home");
        // a configuration change recreates the screen before the bind answers
        WxBindActivity bind = Robolectric.buildActivity(WxBindActivity.class,
                shadowOf(web).getNextStartedActivity()).create().recreate().get();
        // Once the screen finishes, the open id "wx-9" from the bind parameter is stored as the
        // account's wx_openid user data.
        waitFor(bind::isFinishing);
        assertEquals("wx-9", am.getUserData(account, "wx_openid"));
    }

    @Test
    public void aGuestOpensLoginFromTheBindPageAndTheSuccessPageCloses() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With login not asked, the guest lands on VisitorBindActivity.
        LoginManager.getInstance().startLoginPage(host, "home", "p1", "guest-1", false, null);
        VisitorBindActivity bind = next(host, VisitorBindActivity.class);
        // The bind page's action starts LoginActivity carrying the guest token, page id "p1" and
        // report source "visitor_bind", then finishes itself.
        click(bind.findViewById(R.id.action));
        Intent login = shadowOf(bind).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("guest-1", login.getStringExtra("tiny_game_visitor_serivice_token"));
        assertEquals("p1", login.getStringExtra("page_id"));
        assertEquals("visitor_bind", login.getStringExtra("com.bradatro.h2mgc.rprt_from_app"));
        assertTrue(bind.isFinishing());

        VisitorBindSuccActivity succ = Robolectric.buildActivity(VisitorBindSuccActivity.class).setup().get();
        // The success page's action only closes it.
        click(succ.findViewById(R.id.action));
        assertTrue(succ.isFinishing());
    }
}
