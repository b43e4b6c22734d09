/*
 * Runs the login screens (password login, phone quick login and the account chooser) end to end
 * under Robolectric, with the BackendServer rule. setUp adds account 10001 with password "secret",
 * PHONE as its phone user data, and a token carrying service token "st-1". Tests fill the screens'
 * input fields, tap through click, which clears the tap throttle first, and use waitFor until the
 * background login finishes the page. Success is read from LoginManager's saved account info and
 * ConfigCache, and failure from the latest toast and the page staying open. Captcha cases add user
 * data to the account before the login starts.
 */
package com.bradatro.h2mgc.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.net.http.ConfigCache;
import app.util.ScreenUtils;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.TinyGameApp;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.xiaomi.AccountServiceProvider;
import com.bradatro.h2mgc.event.EventPoster;
import com.bradatro.h2mgc.server.BackendServer;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Stored as the account's "phone" user data, so the phone screens find account 10001 by this
     * number; it has eleven digits, unlike the seven-digit number the short-number test refuses.
     */
    private static final String PHONE = "13800000000";

    @Rule
    public BackendServer backend = new BackendServer();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ConfigCache.getInstance().put("prvcy_agree", "1");
        TinyGameApp.getInstance().onPrivacyAgreed();
        // a token fetched now is not due for its two-day refresh
        ConfigCache.getInstance().put("h5_gamecenter_account_invalidate_time", "" + System.currentTimeMillis());
        // fresh singletons: those a previous test used keep its application
        LoginManager.initialize(context);
        // The provider keeps its service in a private field, so it is nulled through reflection.
        Field service = AccountServiceProvider.class.getDeclaredField("service");
        service.setAccessible(true);
        service.set(AccountServiceProvider.getInstance(), null);
        AccountManager am = AccountManager.get(context);
        Account account = new Account("10001", "com.xiaomi");
        Bundle data = new Bundle();
        data.putString("phone", PHONE);
        // Password "secret" and the phone user data are what the password and phone tests below
        // log in with.
        am.addAccountExplicitly(account, "secret", data);
        // The token for service huyuh5game is the URL-encoded JSON with uuid 10001 and service
        // token "st-1", the values the success tests assert.
        am.setAuthToken(account, "huyuh5game",
                URLEncoder.encode("{\"uuid\":\"10001\",\"serviceToken\":\"st-1\"}", "UTF-8"));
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

    private static void click(android.view.View view) throws Exception {
        // the screens drop taps closer together than 800 ms
        Field last = ScreenUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
    }

    /**
     * Returns the page right after the tap; the login continues in the background, so callers wait
     * on isFinishing or a toast.
     */
    private PasswordLoginActivity passwordLogin(String userId, String password) throws Exception {
        PasswordLoginActivity page = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        page.userIdInput.setText(userId);
        page.passwordInput.setText(password);
        click(page.findViewById(R.id.login));
        return page;
    }

    @Test
    public void passwordLoginWithTheRightPasswordSavesTheAccount() throws Exception {
        // Logging in with the uuid and the right password finishes the page and saves uuid 10001
        // with token "st-1".
        final PasswordLoginActivity page = passwordLogin("10001", "secret");
        waitFor(() -> page.isFinishing());
        assertEquals("10001", LoginManager.getInstance().getAccountInfo().uuid);
        assertEquals("st-1", ConfigCache.getInstance().get("tg_service_token"));
    }

    @Test
    public void passwordLoginWithAWrongPasswordSaysSoAndStays() throws Exception {
        // Logs in by phone number with a wrong password: the page must show the mismatch message,
        // stay open and save no account info.
        final PasswordLoginActivity page = passwordLogin(PHONE, "wrong");
        final String message = context.getString(R.string.err_user_id_psw_cannot_match);
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertNull(LoginManager.getInstance().getAccountInfo());
    }

    /** The account asks for a captcha (its image from the backend) before it signs in or gets a code. */
    private void askForCaptcha(String code) {
        // Takes the first account of the type, the one setUp added, and sets the captcha image URL
        // and the expected code as its user data.
        AccountManager am = AccountManager.get(context);
        Account account = am.getAccountsByType("com.xiaomi")[0];
        am.setUserData(account, "captcha_url", "https://account.passport.example/files/captcha.png");
        am.setUserData(account, "captcha_code", code);
    }

    @Test
    public void passwordLoginAsksForTheCaptchaTheAccountWants() throws Exception {
        askForCaptcha("7K3Q");
        final PasswordLoginActivity page = passwordLogin("10001", "secret");
        // The first tap only reveals the captcha row; the page stays open until a second tap sends
        // the matching code "7K3Q".
        waitFor(() -> page.ticketLayout.getVisibility() == android.view.View.VISIBLE);
        assertFalse(page.isFinishing());
        page.ticketInput.setText("7K3Q");
        click(page.findViewById(R.id.login));
        waitFor(() -> page.isFinishing());
        assertEquals("10001", LoginManager.getInstance().getAccountInfo().uuid);
    }

    @Test
    public void passwordLoginWithAnUnknownIdSaysSo() throws Exception {
        // An id that no account has yields the unknown-id message rather than the mismatch one.
        passwordLogin("nobody", "secret");
        final String message = context.getString(R.string.err_user_id);
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneQuickLoginSendsATicketCountsDownAndLogsIn() throws Exception {
        final PhoneQuickLoginActivity page = Robolectric.buildActivity(PhoneQuickLoginActivity.class).setup().get();
        TextView getCode = page.findViewById(R.id.forget_psw_ticket);
        page.userIdInput.setText(PHONE);
        // Asking for a code: after one idle, the toast confirms the send, the button shows the
        // retry text with 60 seconds, and both the number field and the button are disabled.
        click(getCode);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.ticket_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals(page.getString(R.string.retry_get_ticket, 60), getCode.getText().toString());
        assertFalse(page.userIdInput.isEnabled());
        assertFalse(getCode.isEnabled());
        // Advancing the looper clock by one second ticks the countdown once, from 60 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(page.getString(R.string.retry_get_ticket, 59), getCode.getText().toString());

        // lastTicket returns the code last sent to that number, so typing it logs in as 10001.
        page.passwordInput.setText(PhoneLoginController.lastTicket(PHONE));
        click(page.findViewById(R.id.login));
        waitFor(() -> page.isFinishing());
        assertEquals("10001", LoginManager.getInstance().getAccountInfo().uuid);
    }

    @Test
    public void phoneQuickLoginAsksForTheCaptchaInADialogThenSendsTheCode() throws Exception {
        askForCaptcha("7K3Q");
        PhoneQuickLoginActivity page = Robolectric.buildActivity(PhoneQuickLoginActivity.class).setup().get();
        page.userIdInput.setText(PHONE);
        click(page.findViewById(R.id.forget_psw_ticket));
        // When a captcha is required, asking for a code opens a dialog first; the code goes out
        // only after the captcha is typed and the positive button is pressed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        page.ticketEdit.setText("7K3Q");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String sent = context.getString(R.string.ticket_send_success);
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneQuickLoginWithANewNumberRegistersItAndLogsIn() throws Exception {
        final String phone = "13500000005";
        // With account 10001 removed, no account has this number, so the code login registers it:
        // the new account's uuid is the number itself and a non-empty token is saved.
        AccountManager.get(context).removeAccountExplicitly(new Account("10001", "com.xiaomi"));
        final PhoneQuickLoginActivity page = Robolectric.buildActivity(PhoneQuickLoginActivity.class).setup().get();
        page.userIdInput.setText(phone);
        click(page.findViewById(R.id.forget_psw_ticket));
        shadowOf(Looper.getMainLooper()).idle();
        page.passwordInput.setText(PhoneLoginController.lastTicket(phone));
        click(page.findViewById(R.id.login));
        waitFor(() -> page.isFinishing());
        assertEquals(phone, LoginManager.getInstance().getAccountInfo().uuid);
        assertFalse(ConfigCache.getInstance().get("tg_service_token").isEmpty());
    }

    @Test
    public void phoneQuickLoginRefusesAShortNumberAndKeepsTheButton() throws Exception {
        PhoneQuickLoginActivity page = Robolectric.buildActivity(PhoneQuickLoginActivity.class).setup().get();
        // With seven digits, the invalid-number toast shows, the button stays enabled for another
        // try, and no code is recorded for the number.
        page.userIdInput.setText("1380000");
        click(page.findViewById(R.id.forget_psw_ticket));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.err_invalid_phone_number), ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.forget_psw_ticket).isEnabled());
        assertNull(PhoneLoginController.lastTicket("1380000"));
    }

    @Test
    public void phoneQuickLoginWithAWrongCodeStaysOpen() throws Exception {
        final PhoneQuickLoginActivity page = Robolectric.buildActivity(PhoneQuickLoginActivity.class).setup().get();
        page.userIdInput.setText(PHONE);
        click(page.findViewById(R.id.forget_psw_ticket));
        shadowOf(Looper.getMainLooper()).idle();
        // Picks a code that is sure to differ from the one sent: "111111" when the sent code is
        // "000000", otherwise "000000".
        page.passwordInput.setText("000000".equals(PhoneLoginController.lastTicket(PHONE)) ? "111111" : "000000");
        click(page.findViewById(R.id.login));
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong code shows the ticket error, keeps the page open and leaves no loading dialog
        // up.
        assertEquals(context.getString(R.string.err_ticket_code), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertNull(page.loadingDialog);
    }

    @Test
    public void accountChooserLogsInWithTheShownAccount() throws Exception {
        Intent intent = new Intent().putExtra("user_id", "10001");
        final AccountSelectLoginActivity page = Robolectric.buildActivity(AccountSelectLoginActivity.class, intent)
                .setup().get();
        // The chooser shows the user_id extra; a silent login with it finishes the page and saves
        // "st-1".
        assertEquals("10001", ((TextView) page.findViewById(R.id.user_id)).getText().toString());
        click(page.findViewById(R.id.silent_login));
        waitFor(() -> page.isFinishing());
        assertEquals("st-1", LoginManager.getInstance().getAccountInfo().serviceToken);
    }

    @Test
    public void accountChooserOffersSilentLoginAgainWhenNoTokenComes() throws Exception {
        // a guest login asks for a service the account has no token for
        Intent intent = new Intent().putExtra("tiny_game_visitor_serivice_token", "guest-1");
        AccountSelectLoginActivity page = Robolectric.buildActivity(AccountSelectLoginActivity.class, intent).setup().get();
        android.view.View silent = page.findViewById(R.id.silent_login);
        // After the tap, the test waits until the silent login button is enabled again and checks
        // that the page stayed open, so the login can be tried anew.
        click(silent);
        waitFor(silent::isEnabled);
        assertFalse(page.isFinishing());
    }

    @Test
    public void accountChooserClosesOnALoginEventAndSwitchesToPasswordLogin() throws Exception {
        AccountSelectLoginActivity page = Robolectric.buildActivity(AccountSelectLoginActivity.class).setup().get();
        // Events are posted with no idling and checked at once: status 3 leaves the chooser open,
        // while status 1 finishes it.
        EventBus.getDefault().post(new EventPoster.StatusEvent(3));
        assertFalse(page.isFinishing());
        EventBus.getDefault().post(new EventPoster.StatusEvent(1));
        assertTrue(page.isFinishing());

        AccountSelectLoginActivity other = Robolectric.buildActivity(AccountSelectLoginActivity.class).setup().get();
        // On a fresh chooser, the account login tap starts PasswordLoginActivity with
        // "account_select_login" as the report source and finishes the chooser.
        click(other.findViewById(R.id.account_login));
        Intent next = shadowOf(other).getNextStartedActivity();
        assertEquals(PasswordLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("account_select_login", next.getStringExtra("com.bradatro.h2mgc.rprt_from_app"));
        assertTrue(other.isFinishing());
    }
}
