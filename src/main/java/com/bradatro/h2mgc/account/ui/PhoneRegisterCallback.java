/*
 * Handles the result of phone registration for any BaseLoginActivity. On success it reports the
 * event and then takes one of two paths. If accountInfo.e is empty, it stores the account in the
 * system account manager and fetches a service token. Otherwise it logs in directly with that
 * info. Both paths pass the activity's visitorServiceToken along. Failure paths re-enable input
 * and, except for a null success result, stop the countdown.
 */
package com.bradatro.h2mgc.account.ui;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.base.util.log.Logger;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.utils.AuthenticatorUtil;

class PhoneRegisterCallback implements PhoneLoginController.PhoneRegisterCallback {
    final BaseLoginActivity activity;

    PhoneRegisterCallback(final BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRegisterFailed(PhoneLoginController.ErrorCode errorCode, String errorMsg) {
        activity.updateInputState();
        activity.stopCountdown();
        GameCenterUtil.showToastById(R.string.err_register_fail, Toast.LENGTH_SHORT);
    }

    @Override
    public void onRegisterReachLimit() {
        activity.updateInputState();
        activity.stopCountdown();
        ClickReporter.reportClick(activity.reportFrom, activity.getPageName(), "register_by_phone_limit");
        GameCenterUtil.showToastById(R.string.err_register_exceed_limit, Toast.LENGTH_LONG);
    }

    @Override
    public void onRegisterSuccess(AccountInfo accountInfo) {
        if (accountInfo != null) {
            ClickReporter.reportClick(activity.reportFrom, activity.getPageName(), "register_by_phone_succ");
            // The fetch path passes the activity as both of its first two arguments; a non-empty e
            // skips the account manager entirely.
            if (TextUtils.isEmpty(accountInfo.e)) {
                AuthenticatorUtil.addOrUpdateAccountManager(activity.getApplicationContext(), accountInfo);
                LoginManager.getInstance().fetchServiceToken(activity, activity, activity.visitorServiceToken);
                return;
            }
            // Logs the j() value with an empty tag before the direct login.
            Logger.debug("", "" + accountInfo.j());
            LoginManager.getInstance().loginWithAccountInfo(accountInfo, activity, activity.visitorServiceToken);
            return;
        }
        // The SDK reported success but gave no info, so only input and the loading dialog are
        // reset; the countdown keeps running.
        activity.updateInputState();
        GameCenterUtil.showToastById(R.string.login_unknown, Toast.LENGTH_SHORT);
        activity.dismissLoadingDialog();
    }

    @Override
    public void onTokenExpired() {
        activity.updateInputState();
        activity.stopCountdown();
        // An expired token only resets input and the countdown and writes a log line; unlike the
        // other failures, no toast is shown.
        Log.i(PhoneRegisterActivity.class.getSimpleName(), "onTokenExpired");
    }
}
