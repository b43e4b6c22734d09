/*
 * Logs a user in with a phone number and an SMS ticket. A number and ActivatorPhoneInfo may arrive
 * in the launch intent. When the typed number still equals that number, sending and login use the
 * activator info; otherwise the typed number must have 11 characters and goes through a user-info
 * query first. A one-second tick message 258 on the shared handler drives a 60-second resend
 * countdown, and isCountingDown stops input changes from re-enabling the resend control meanwhile.
 * Request results arrive in callback objects that get this activity; updateInputState closes the
 * loading dialog when an answer comes back.
 */
package com.bradatro.h2mgc.account.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.util.NetworkUtils;
import app.util.ScreenUtils;
import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.xiaomi.AccountServiceProvider;
import com.bradatro.h2mgc.account.xiaomi.TokenCache;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.DisplayUtil;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.widget.LoadingDialog;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;

public class PhoneQuickLoginActivity extends BaseLoginActivity implements View.OnClickListener, CaptchaCallback {
    /**
     * Set only from the launch intent; together with phoneNumber it picks the activator path or
     * the typed-number path.
     */
    private ActivatorPhoneInfo activatorPhoneInfo;
    private String phoneNumber;
    /**
     * -1 means no expected ticket length is known, and startLogin then accepts a ticket of any
     * length.
     */
    int ticketLength = -1;
    /**
     * Seconds left until a new ticket may be requested; startCountdown resets it to 60 and each
     * tick takes one off.
     */
    private int retrySeconds = 60;
    /**
     * While true, tick messages keep counting and onInputChanged leaves the resend control alone.
     */
    boolean isCountingDown = false;

    /**
     * Registers the phone with the e value of the user info from an earlier query;
     * PhoneRegisterCallback gets the result.
     */
    void registerWithToken(RegisterUserInfo registerUserInfo, String phone) {
        PhoneTokenRegisterParams.a_2 builder = new PhoneTokenRegisterParams.a_2();
        builder.a(phone, registerUserInfo.e);
        AccountServiceProvider.getInstance().getService().register(builder.a(), new PhoneRegisterCallback(this));
    }

    /**
     * Logs in with the phone and the e value of the queried user info, plus the cached token and a
     * tag picked by hasVisitorToken.
     */
    protected void ticketLogin(String phone, RegisterUserInfo registerUserInfo) {
        PhoneTicketLoginParams.a_2 builder = new PhoneTicketLoginParams.a_2();
        builder.a(phone, registerUserInfo.e);
        builder.a(TokenCache.getInstance().getToken());
        builder.b(hasVisitorToken ? "huyuh5v" : "huyuh5game");
        PhoneTicketLoginParams params = builder.a();
        AccountServiceProvider.getInstance().getService().ticketLogin(params, new PhoneQuickTicketLoginCallback(this));
    }

    /**
     * A null or empty ticket means it is read from the password field, and onClick always passes
     * null. Checks run in order: network, then ticket length, then phone length, and each failure
     * shows a toast and returns before any request.
     */
    private void startLogin(String ticket) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            GameCenterUtil.showToastById(R.string.no_network, Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(ticket)) {
            Editable ticketText = passwordInput.getText();
            if (ticketText != null) {
                ticket = ticketText.toString();
            }
            // The length check needs activator info and a known length. For example, with
            // ticketLength 6 a typed "12345" shows the error, while with -1 any length passes.
            if (activatorPhoneInfo != null && ticketLength != -1 && ticket != null && ticket.length() != ticketLength) {
                GameCenterUtil.showToastById(R.string.err_ticket_code, Toast.LENGTH_LONG);
                return;
            }
        }
        String phone = null;
        Editable phoneText = userIdInput.getText();
        if (phoneText != null) {
            phone = phoneText.toString().trim();
            // The number is trimmed first, so input padded with spaces passes when 11 characters
            // remain.
            if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                GameCenterUtil.showToastById(R.string.err_invalid_phone_number, Toast.LENGTH_SHORT);
                return;
            }
        }
        // The button stays disabled and the dialog stays open until an answer calls
        // updateInputState.
        loginButton.setEnabled(false);
        loadingDialog = LoadingDialog.show(PhoneQuickLoginActivity.this, getString(R.string.logging));
        PhoneTicketLoginParams.a_2 builder;
        // The activator path applies only while the typed number matches the one the screen opened
        // with. Any edit falls through to queryUserInfo with the typed phone and ticket.
        if (activatorPhoneInfo != null && TextUtils.equals(phone, phoneNumber)) {
            builder = new PhoneTicketLoginParams.a_2();
            builder.a(activatorPhoneInfo, ticket);
            builder.a(TokenCache.getInstance().getToken());
            builder.b(hasVisitorToken ? "huyuh5v" : "huyuh5game");
            AccountServiceProvider.getInstance().getService().ticketLogin(builder.a(), new PhoneQuickTicketLoginCallback(this));
            return;
        }
        queryUserInfo(phone, ticket);
    }

    @Override
    protected void onInputChanged(Editable userIdText, Editable passwordText) {
        if (loginButton == null) {
            return;
        }
        if (userIdText == null || userIdText.length() <= 0 || passwordText == null || passwordText.length() <= 0) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
        if (isCountingDown) {
            return;
        }
        if (userIdText == null || userIdText.length() <= 0) {
            forgetPswView.setEnabled(false);
        } else {
            forgetPswView.setEnabled(true);
        }
    }

    /**
     * Asks the service which user owns this phone and ticket. PhoneQuickUserInfoCallback keeps the
     * phone for the register or login step that follows.
     */
    protected void queryUserInfo(String phone, String ticket) {
        com.xiaomi.accountsdk.account.data.r.a_2 builder = new com.xiaomi.accountsdk.account.data.r.a_2();
        builder.a(phone, ticket);
        builder.a(TokenCache.getInstance().getToken());
        AccountServiceProvider.getInstance().getService().queryPhoneUserInfo(builder.a(), new PhoneQuickUserInfoCallback(this, phone));
    }

    @Override
    protected String getPageName() {
        return "login_phone_quick";
    }

    /** Every answer that ends a request refreshes the input state; the login dialog closes then. */
    @Override
    protected void updateInputState() {
        super.updateInputState();
        dismissLoadingDialog();
    }

    @Override
    public void finish() {
        super.finish();
        if (DisplayUtil.hasNotch()) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(0, R.anim.push_bottom_out);
        }
    }

    @Override
    protected boolean supportsBackNavigation() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == null){
            return;
        }
        if (ScreenUtils.isRapidClick(800L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.forget_psw_ticket: {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    GameCenterUtil.showToastById(R.string.no_network, Toast.LENGTH_SHORT);
                    return;
                }
                sendTicket(null, null);
                break;
            }
            case R.id.login:
                ClickReporter.reportClick(reportFrom, getPageName(), "login_by_phone");
                startLogin(null);
                break;
        }
    }

    /**
     * Locks the phone field and hides its clear control, so the number cannot change while a
     * ticket is pending. The first tick is posted one second later.
     */
    final void startCountdown() {
        retrySeconds = 60;
        userIdInput.setEnabled(false);
        clearUserIdView.setVisibility(View.INVISIBLE);
        forgetPswView.setEnabled(false);
        forgetPswView.setText(getString(R.string.retry_get_ticket, Integer.valueOf(retrySeconds)));
        // Trace: 60 is shown now, the first tick shows 59, and the 60th tick reaches 0 and calls
        // stopCountdown.
        handler.sendEmptyMessageDelayed(258, 1000L);
        isCountingDown = true;
    }

    /**
     * Undoes every lock set by startCountdown and shows the get-ticket label again. Any pending
     * tick then does nothing, because isCountingDown is false.
     */
    final void stopCountdown() {
        isCountingDown = false;
        forgetPswView.setEnabled(true);
        userIdInput.setEnabled(true);
        clearUserIdView.setVisibility(View.VISIBLE);
        forgetPswView.setText(R.string.get_phone_ticket);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.page_phone_quick_login);
        setStatusBarStyle(0, !AppConfig.getInstance().isDarkMode());
        initViews();
        LoginManager.getInstance().switchToLocal();
        titleView.setText(R.string.phone_quick_login);
        forgetPswView = findViewById(R.id.forget_psw_ticket);
        loginButton = findViewById(R.id.login);
        Intent intent = getIntent();
        if (intent != null) {
            activatorPhoneInfo = intent.getParcelableExtra("ActivatorPhoneInfo");
            phoneNumber = intent.getStringExtra("PhoneNumber");
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            userIdInput.setText(phoneNumber);
            forgetPswView.setEnabled(true);
        } else {
            forgetPswView.setEnabled(false);
        }
        forgetPswView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginButton.setEnabled(false);
        otherLoginIcon.setBackgroundResource(R.drawable.other_mi_login);
        otherLoginIcon.setOnClickListener(passwordLoginClickListener);
    }

    @Override
    protected void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 258 && isCountingDown && !destroyed && !isFinishing()) {
            retrySeconds--;
            if (retrySeconds == 0) {
                stopCountdown();
                return;
            }
            forgetPswView.setText(getString(R.string.retry_get_ticket, Integer.valueOf(retrySeconds)));
            handler.sendEmptyMessageDelayed(message.what, 1000L);
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String captchaIck) {
        isCountingDown = false;
        if (bitmap != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.capture_dlg, null);
            ticketEdit = dialogView.findViewById(R.id.ticket);
            ((ImageView) dialogView.findViewById(R.id.capture_ticket)).setImageBitmap(bitmap);
            builder.setView(dialogView);
            builder.setPositiveButton(android.R.string.ok, new TicketDialogClickListener(this, captchaIck));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
            return;
        }
        GameCenterUtil.showToastById(R.string.err_ticket_fail, Toast.LENGTH_SHORT);
        stopCountdown();
    }

    /**
     * The captcha and its ick are passed on only when the captcha is non-empty; the resend button
     * calls this with nulls. The button is disabled first, and enabled again when the number is
     * refused.
     */
    final void sendTicket(String captcha, String captchaIck) {
        com.xiaomi.accountsdk.account.data.u.a_2 builder;
        forgetPswView.setEnabled(false);
        Editable phoneText = userIdInput.getText();
        String phone;
        if (phoneText != null) {
            phone = phoneText.toString().trim();
        } else {
            phone = null;
        }
        // The typed-number path needs 11 characters and may carry a captcha. The activator path
        // sends only the activator info and the tag, without the cached token or a captcha.
        if (activatorPhoneInfo == null || !TextUtils.equals(phone, phoneNumber)) {
            if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                GameCenterUtil.showToastById(R.string.err_invalid_phone_number, Toast.LENGTH_SHORT);
                forgetPswView.setEnabled(true);
                return;
            }
            builder = new com.xiaomi.accountsdk.account.data.u.a_2();
            builder.b(phone);
            builder.a(TokenCache.getInstance().getToken());
            builder.c(hasVisitorToken ? "huyuh5v" : "huyuh5game");
            if (!TextUtils.isEmpty(captcha)) {
                builder.a(captcha, captchaIck);
            }
            AccountServiceProvider.getInstance().getService().sendPhoneTicket(builder.a(), new PhoneQuickSendTicketCallback(this));
            return;
        }
        builder = new com.xiaomi.accountsdk.account.data.u.a_2();
        builder.a(activatorPhoneInfo);
        builder.c(hasVisitorToken ? "huyuh5v" : "huyuh5game");
        AccountServiceProvider.getInstance().getService().sendPhoneTicket(builder.a(), new PhoneQuickSendTicketCallback(this));
    }
}
