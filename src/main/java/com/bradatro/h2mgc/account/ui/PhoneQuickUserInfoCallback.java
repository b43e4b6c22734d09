/*
 * Handles the lookup of the account that a typed phone number belongs to. The callback keeps the
 * number so the chosen next step, ticket login or registration, can reuse it.
 */
package com.bradatro.h2mgc.account.ui;

import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

/**
 * Routes a phone lookup. A registered phone goes on to ticket login, recycled or unregistered
 * phones go to registerWithToken, and null info closes the page.
 */
class PhoneQuickUserInfoCallback implements PhoneLoginController.PhoneUserInfoCallback {

    final String phoneNumber;
    final PhoneQuickLoginActivity activity;

    PhoneQuickUserInfoCallback(PhoneQuickLoginActivity activity,
                               String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onQueryFailed(PhoneLoginController.ErrorCode errorCode, String errorMsg) {
        // A failed query only refreshes the input state, with no toast and no close, so the page
        // stays open.
        activity.updateInputState();
    }

    @Override
    public void onNotRecycledRegisteredPhone(RegisterUserInfo registerUserInfo) {
        // This is the only branch that continues to ticketLogin. On null info it shows
        // login_unknown, while the two registration branches show login_fail.
        if (registerUserInfo != null) {
            activity.ticketLogin(phoneNumber,registerUserInfo);
        } else {
            activity.updateInputState();
            GameCenterUtil.showToastById(R.string.login_unknown,
                    Toast.LENGTH_SHORT);
            activity.finishSelf();
        }
    }

    @Override
    public void onProbablyRecycleRegisteredPhone(RegisterUserInfo registerUserInfo) {
        // A number that is probably recycled follows the same path as a recycled or unregistered
        // one, to registerWithToken.
        if (registerUserInfo != null) {
            activity.registerWithToken(registerUserInfo, phoneNumber);
        } else {
            activity.updateInputState();
            GameCenterUtil.showToastById(R.string.login_fail,
                    Toast.LENGTH_LONG);
            activity.finishSelf();
        }
    }

    @Override
    public void onRecycledOrNotRegisteredPhone(RegisterUserInfo registerUserInfo) {
        if (registerUserInfo != null) {
            activity.registerWithToken(registerUserInfo, phoneNumber);
        } else {
            activity.updateInputState();
            GameCenterUtil.showToastById(R.string.login_fail,
                    Toast.LENGTH_LONG);
            activity.finishSelf();
        }
    }

    @Override
    public void onPhoneNumInvalid() {
        // An invalid number or ticket shows a toast but keeps the page open, unlike the null-info
        // branches, which close it.
        activity.updateInputState();
        GameCenterUtil.showToastById(R.string.err_invalid_phone_number,
                Toast.LENGTH_SHORT);
    }

    @Override
    public void onTicketOrTokenInvalid() {
        activity.updateInputState();
        GameCenterUtil.showToastById(R.string.err_ticket_code,
                Toast.LENGTH_LONG);
    }
}
