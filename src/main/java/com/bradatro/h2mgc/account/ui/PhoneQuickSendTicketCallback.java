/*
 * Handles the result of requesting an SMS ticket on the phone quick login page. Success stores the
 * code length reported back, shows a toast and starts the countdown, while each error shows its
 * own toast and stops the countdown. A captcha demand clears isCountingDown and stops the
 * countdown before passing the URL on.
 */
package com.bradatro.h2mgc.account.ui;

import android.util.Log;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import app.util.AsyncTaskRunner;

class PhoneQuickSendTicketCallback implements PhoneLoginController.SendPhoneTicketCallback {

    final PhoneQuickLoginActivity activity;

    PhoneQuickSendTicketCallback(PhoneQuickLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNeedCaptchaCode(final String captchaUrl) {
        // The flag is cleared before stopCountdown, so the ticket login callbacks that check
        // isCountingDown see no countdown running.
        activity.isCountingDown = false;
        activity.stopCountdown();
        // The captcha URL is handed to CaptchaLoadTask, which runs asynchronously rather than
        // inside this callback.
        AsyncTaskRunner.executeOnPrimarySafely(
                new CaptchaLoadTask(activity, captchaUrl), new Void[0]);
    }

    @Override
    public void onSentSuccess(int ticketLen) {
        // The reported length is kept on the activity, so a report of 6 stores 6 in ticketLength.
        activity.ticketLength = ticketLen;
        GameCenterUtil.showToastById(R.string.ticket_send_success,
                Toast.LENGTH_SHORT);
        activity.startCountdown();
    }

    @Override
    public void onPhoneNumInvalid() {
        GameCenterUtil.showToastById(R.string.err_invalid_phone_number,
                Toast.LENGTH_LONG);
        activity.stopCountdown();
    }

    @Override
    public void onSMSReachLimit() {
        GameCenterUtil.showToastById(R.string.err_reach_sms_limit,
                Toast.LENGTH_LONG);
        activity.stopCountdown();
    }

    @Override
    public void onActivatorTokenExpired() {
        GameCenterUtil.showToastById(R.string.err_token_expired,
                Toast.LENGTH_LONG);
        activity.stopCountdown();
    }

    @Override
    public void onSentFailed(PhoneLoginController.ErrorCode errorCode, String errorMsg) {
        // A null errorCode would throw on name(), so both parts fall back to empty strings.
        Log.i(PhoneQuickLoginActivity.class.getSimpleName(), "onSentFailed errorMsg="
                + (errorMsg == null ? "" : errorMsg) + ";erroCode="
                + (errorCode == null ? "" : errorCode.name()));

        GameCenterUtil.showToastById(R.string.err_ticket_sent_fail,
                Toast.LENGTH_LONG);
        activity.stopCountdown();
    }
}
