/*
 * Registers a new account by phone number and SMS ticket. The user requests a ticket with
 * sendTicket, which starts a 60-second countdown driven by handler message 258, then taps
 * register. The register tap stores the trimmed number in phoneNumber and queries the user info
 * for phone and ticket. The callbacks then call registerWithToken, which reads the stored
 * phoneNumber, or ticketLogin. isCountingDown keeps input changes from re-enabling the resend
 * control during the countdown.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.util.NetworkUtils;
import app.util.ScreenUtils;
import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.xiaomi.AccountServiceProvider;
import com.bradatro.h2mgc.account.xiaomi.TokenCache;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.widget.LoadingDialog;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;

public class PhoneRegisterActivity extends BaseLoginActivity implements View.OnClickListener, CaptchaCallback {
    /**
     * Zero or less means no length is known, and the register tap then skips the ticket-length
     * check.
     */
    int ticketLength = -1;
    private TextView registerButton;
    /**
     * Starts from the launch intent, then is replaced by the trimmed input on every send or
     * register tap. registerWithToken uses this stored value.
     */
    private String phoneNumber;
    private int retrySeconds = 60;
    /**
     * While true, ticks keep counting and onInputChanged does not touch the resend control.
     */
    private boolean isCountingDown = false;

    /**
     * Uses the stored phoneNumber, so it registers whatever number the last send or register tap
     * read. PhoneRegisterCallback gets the result.
     */
    void registerWithToken(RegisterUserInfo registerUserInfo) {
        PhoneTokenRegisterParams.a_2 builder = new PhoneTokenRegisterParams.a_2();
        builder.a(phoneNumber, registerUserInfo.e);
        AccountServiceProvider.getInstance().getService().register(builder.a(), new PhoneRegisterCallback(this));
    }

    /**
     * Logs in with the phone and the e value of the queried user info, the cached token and a tag
     * picked by hasVisitorToken; TicketLoginCallback gets the result.
     */
    protected void ticketLogin(String phone, RegisterUserInfo registerUserInfo) {
        PhoneTicketLoginParams.a_2 builder = new PhoneTicketLoginParams.a_2();
        builder.a(phone, registerUserInfo.e);
        builder.a(TokenCache.getInstance().getToken());
        builder.b(hasVisitorToken ? "huyuh5v" : "huyuh5game");
        PhoneTicketLoginParams params = builder.a();
        AccountServiceProvider.getInstance().getService().ticketLogin(params, new TicketLoginCallback(this));
    }

    @Override
    protected void onInputChanged(Editable userIdText, Editable passwordText) {
        if (registerButton == null) {
            return;
        }
        if (userIdText == null || userIdText.length() <= 0 || passwordText == null || passwordText.length() <= 0) {
            registerButton.setEnabled(false);
        } else {
            registerButton.setEnabled(true);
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
     * Called from the register tap with the trimmed phone and the raw ticket text.
     * PhoneInfoCallback keeps the phone for the next step.
     */
    protected void queryUserInfo(String phone, String ticket) {
        // updateInputState enables registerButton when both fields are filled. The disable below
        // must therefore come after it, or the button would stay tappable during the request.
        updateInputState();
        loadingDialog = LoadingDialog.show(PhoneRegisterActivity.this, " ");
        registerButton.setEnabled(false);
        com.xiaomi.accountsdk.account.data.r.a_2 builder = new com.xiaomi.accountsdk.account.data.r.a_2();
        builder.a(phone, ticket);
        builder.a(TokenCache.getInstance().getToken());
        AccountServiceProvider.getInstance().getService().queryPhoneUserInfo(builder.a(), new PhoneInfoCallback(this, phone));
    }

    /** Every answer that ends a request refreshes the input state (which sets the register button); the dialog closes then. */
    @Override
    protected void updateInputState() {
        super.updateInputState();
        dismissLoadingDialog();
    }

    @Override
    protected String getPageName() {
        return "login_phone_register";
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
        if (ScreenUtils.isRapidClick(500L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.forget_psw_ticket: {
                sendTicket(null, null);
                break;
            }
            case R.id.phone_register:
                ClickReporter.reportClick(reportFrom, getPageName(), "register_by_phone");
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    GameCenterUtil.showToastById(R.string.no_network, Toast.LENGTH_SHORT);
                    return;
                }
                Editable ticketText = passwordInput.getText();

                String ticket = ticketText != null ? ticketText.toString() : null;

                // The check passes for a null ticket, an unknown length or an exact match. For
                // example, with ticketLength 6, "123456" goes on and "12345" shows an error. The
                // phone length is not checked on this path.
                if (ticket == null || ticketLength <= 0 || ticket.length() == ticketLength) {
                    // Reset to null first, so a field with no text leaves no earlier number
                    // behind.
                    phoneNumber = null;
                    Editable phoneText = userIdInput.getText();
                    if (phoneText != null) {
                        phoneNumber = phoneText.toString();
                        phoneNumber = phoneNumber.trim();
                    }
                    queryUserInfo(phoneNumber, ticket);
                    return;
                }
                GameCenterUtil.showToastById(R.string.err_ticket_code, Toast.LENGTH_LONG);
                return;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_phone_register);
        setStatusBarStyle(0, !AppConfig.getInstance().isDarkMode());
        registerButton = findViewById(R.id.phone_register);
        initViews();
        titleView.setText(R.string.account_register_in_phone);
        Intent intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra("PhoneNumber");
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            userIdInput.setText(phoneNumber);
        }
        registerButton.setOnClickListener(this);
        registerButton.setEnabled(false);
        forgetPswView.setOnClickListener(this);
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
     * Checks run in order: network, then an 11-character trimmed number. Failing either leaves the
     * resend button as it was, since it is disabled only afterwards. The captcha and its ick are
     * added only when the captcha is non-empty.
     */
    final void sendTicket(String captcha, String captchaIck) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            GameCenterUtil.showToastById(R.string.no_network, Toast.LENGTH_SHORT);
            return;
        }
        phoneNumber = null;
        Editable phoneText = userIdInput.getText();
        if (phoneText != null) {
            phoneNumber = phoneText.toString();
            phoneNumber = phoneNumber.trim();
        }
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            GameCenterUtil.showToastById(R.string.err_invalid_phone_number, Toast.LENGTH_SHORT);
            return;
        }
        forgetPswView.setEnabled(false);
        com.xiaomi.accountsdk.account.data.u.a_2 builder =
                new com.xiaomi.accountsdk.account.data.u.a_2();
        builder.b(phoneNumber);
        builder.a(TokenCache.getInstance().getToken());
        builder.c(hasVisitorToken ? "huyuh5v" : "huyuh5game");
        if (!TextUtils.isEmpty(captcha)) {
            builder.a(captcha, captchaIck);
        }
        AccountServiceProvider.getInstance().getService().sendPhoneTicket(builder.a(), new TicketSendCallback(this));
    }

    /**
     * The resend control is not disabled here, because sendTicket already disabled it before the
     * request.
     */
    final void startCountdown() {
        retrySeconds = 60;
        userIdInput.setEnabled(false);
        clearUserIdView.setVisibility(View.INVISIBLE);
        forgetPswView.setText(getString(R.string.retry_get_ticket, Integer.valueOf(retrySeconds)));
        // a tick still pending from a stopped countdown would run a second chain
        handler.removeMessages(258);
        handler.sendEmptyMessageDelayed(258, 1000L);
        isCountingDown = true;
    }

    /**
     * Restores the phone field, its clear control and the resend control, and shows the get-ticket
     * label again.
     */
    final void stopCountdown() {
        isCountingDown = false;
        forgetPswView.setEnabled(true);
        userIdInput.setEnabled(true);
        clearUserIdView.setVisibility(View.VISIBLE);
        forgetPswView.setText(R.string.get_phone_ticket);
    }
}
