/*
 * Handles the outcome of logging in with an SMS ticket on the phone quick login page. Each failure
 * refreshes the input state and shows a toast, and it stops the countdown only when isCountingDown
 * is false. A notification demand hands off to the login-risk page and closes this one. Success
 * passes the account and visitor token to LoginManager, while a null account closes the page with
 * a toast.
 */
package com.bradatro.h2mgc.account.ui;

import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.xiaomi.LoginRiskLauncher;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.GameCenterUtil;
import app.base.util.log.Logger;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

class PhoneQuickTicketLoginCallback implements PhoneLoginController.TicketLoginCallback {

    final PhoneQuickLoginActivity activity;

    PhoneQuickTicketLoginCallback(PhoneQuickLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginFailed(PhoneLoginController.ErrorCode errorCode,
                              String errorMsg,
                              boolean shouldRetry) {
        activity.updateInputState();
        GameCenterUtil.showToastById(R.string.err_login_error,
                Toast.LENGTH_SHORT);
        // When isCountingDown is true, the running countdown is left alone, so the resend timer
        // keeps going after a failed login.
        if (!activity.isCountingDown) {
            activity.stopCountdown();
        }
    }

    @Override
    public void onPhoneNumInvalid() {
        activity.updateInputState();
        GameCenterUtil.showToastById(R.string.err_invalid_phone_number,
                Toast.LENGTH_SHORT);
        if (!activity.isCountingDown) {
            activity.stopCountdown();
        }
    }

    @Override
    public void onNeedNotification(String notificationUrl,
                                   String callBack) {
        activity.updateInputState();
        // The callback string, page name, visitor token and game info are passed to the risk page,
        // and this page then closes.
        LoginRiskLauncher.launch(activity, callBack,
                activity.getPageName(), activity.visitorServiceToken, activity.openGameInfo);
        activity.finishSelf();
    }

    @Override
    public void onTicketOrTokenInvalid() {
        activity.updateInputState();
        GameCenterUtil.showToastById(R.string.err_ticket_code,
                Toast.LENGTH_LONG);
        if (!activity.isCountingDown) {
            activity.stopCountdown();
        }
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        if (accountInfo != null) {
            ClickReporter.reportClick(activity.reportFrom,
                    activity.getPageName(),
                    "login_by_phone_succ");
            Logger.info("XXX", "" + accountInfo.j());
            // 登录服务令牌并结束登录
            LoginManager.getInstance().loginWithAccountInfo(accountInfo,
                    activity, activity.visitorServiceToken);
        } else {
            // A success callback without an account is handled as an unknown failure: the state is
            // refreshed, a toast is shown and the page closes.
            activity.updateInputState();
            GameCenterUtil.showToastById(R.string.login_unknown,
                    Toast.LENGTH_SHORT);
            activity.finishSelf();
        }
    }
}
