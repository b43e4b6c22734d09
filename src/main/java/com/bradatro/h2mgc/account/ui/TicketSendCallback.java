/*
 * Handles the result of asking for a ticket to be sent for PhoneRegisterActivity. Every outcome
 * except success stops the countdown; success starts it and stores the reported ticket length on
 * the activity. A captcha demand starts a CaptchaLoadTask whose callback is the activity itself,
 * so the image arrives through CaptchaCallback.onImageLoaded. Every other outcome shows a toast.
 */
package com.bradatro.h2mgc.account.ui;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

import app.util.AsyncTaskRunner;

class TicketSendCallback implements PhoneLoginController.SendPhoneTicketCallback {
    final PhoneRegisterActivity activity;

    TicketSendCallback(final PhoneRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivatorTokenExpired() {
        activity.stopCountdown();
        GameCenterUtil.showToastById(R.string.err_token_expired, Toast.LENGTH_LONG);
    }

    @Override
    public void onNeedCaptchaCode(String captchaUrl) {
        activity.stopCountdown();
        // The empty Void array matches the task's parameter type. When loading finishes the
        // activity gets the image and token, or null for both if the load failed, as long as the
        // activity has not been collected.
        AsyncTaskRunner.executeOnPrimarySafely(new CaptchaLoadTask(activity, captchaUrl), new Void[0]);
    }

    @Override
    public void onPhoneNumInvalid() {
        activity.stopCountdown();
        GameCenterUtil.showToastById(R.string.err_invalid_phone_number, Toast.LENGTH_LONG);
    }

    @Override
    public void onSMSReachLimit() {
        activity.stopCountdown();
        GameCenterUtil.showToastById(R.string.err_reach_sms_limit, Toast.LENGTH_LONG);
    }

    @Override
    public void onSentFailed(PhoneLoginController.ErrorCode errorCode, String description) {
        activity.stopCountdown();
        String simpleName = PhoneRegisterActivity.class.getSimpleName();
        StringBuilder sb = new StringBuilder("onSentFailed errorMsg=");
        // Null or empty parts become empty strings so the log never shows "null"; with a null
        // description and a null errorCode the line reads onSentFailed errorMsg=;erroCode=.
        if (TextUtils.isEmpty(description)) {
            description = "";
        }
        sb.append(description);
        sb.append(";erroCode=");
        String codeName = "";
        if (errorCode != null) {
            codeName = errorCode.name();
        }
        sb.append(codeName);
        Log.i(simpleName, sb.toString());
        GameCenterUtil.showToastById(R.string.err_ticket_sent_fail, Toast.LENGTH_LONG);
    }

    @Override
    public void onSentSuccess(int length) {
        activity.startCountdown();
        activity.ticketLength = length;
        GameCenterUtil.showToastById(R.string.ticket_send_success, Toast.LENGTH_SHORT);
    }
}
