/*
 * Handles the account service's answer to a phone-number lookup for PhoneRegisterActivity. A
 * number that is registered and not recycled goes to ticket login with the entered phone. A number
 * that may be recycled, or that is recycled or unregistered, goes to registration with the
 * returned info. Every failure path re-enables input and stops the countdown before showing a
 * toast.
 */
package com.bradatro.h2mgc.account.ui;

import android.util.Log;
import android.widget.Toast;

import app.base.util.log.Logger;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

class PhoneInfoCallback implements PhoneLoginController.PhoneUserInfoCallback {
    final PhoneRegisterActivity activity;
    /**
     * The number as entered, kept so that ticket login uses the same phone the lookup was made
     * for.
     */
    final String phone;

    PhoneInfoCallback(final PhoneRegisterActivity activity, final String phone) {
        this.activity = activity;
        this.phone = phone;

    }

    @Override
    public void onNotRecycledRegisteredPhone(RegisterUserInfo registerUserInfo) {
        Logger.info("XXX", "ticketToken received");
        activity.ticketLogin(phone, registerUserInfo);
    }

    @Override
    public void onPhoneNumInvalid() {
        activity.updateInputState();
        activity.stopCountdown();
        GameCenterUtil.showToastById(R.string.err_invalid_phone_number, Toast.LENGTH_SHORT);
    }

    @Override
    public void onProbablyRecycleRegisteredPhone(RegisterUserInfo registerUserInfo) {
        // Without returned info there is nothing to register with, so the page is reset and the
        // loading dialog closed; this branch and its twin below are the only paths here that
        // dismiss the dialog.
        if (registerUserInfo != null) {
            activity.registerWithToken(registerUserInfo);
        } else {
            activity.updateInputState();
            activity.stopCountdown();
            GameCenterUtil.showToastById(R.string.login_unknown, Toast.LENGTH_SHORT);
            activity.dismissLoadingDialog();
        }
    }

    @Override
    public void onQueryFailed(PhoneLoginController.ErrorCode errorCode, String errorMsg) {
        // errorCode and errorMsg are not shown to the user; every query failure gets the same
        // generic toast.
        activity.updateInputState();
        activity.stopCountdown();
        GameCenterUtil.showToastById(R.string.err_register_fail, Toast.LENGTH_SHORT);
    }

    @Override
    public void onRecycledOrNotRegisteredPhone(RegisterUserInfo registerUserInfo) {
        if (registerUserInfo != null) {
            activity.registerWithToken(registerUserInfo);
        } else {
            activity.updateInputState();
            activity.stopCountdown();
            GameCenterUtil.showToastById(R.string.login_unknown, Toast.LENGTH_SHORT);
            activity.dismissLoadingDialog();
        }
    }

    @Override
    public void onTicketOrTokenInvalid() {
        activity.updateInputState();
        activity.stopCountdown();
        // Logs under the activity's simple class name as the tag.
        Log.i(PhoneRegisterActivity.class.getSimpleName(), "onTicketOrTokenInvalid");
        GameCenterUtil.showToastById(R.string.err_ticket_code, Toast.LENGTH_LONG);
    }
}
