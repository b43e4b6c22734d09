package com.bradatro.h2mgc.account.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.utils.AuthenticatorUtil;

/**
 * Phone quick login's answer to registering a new or recycled number: a registered account logs
 * in, as PhoneRegisterCallback does for the register screen.
 */
class RegisterCallback implements PhoneLoginController.PhoneRegisterCallback {
    final PhoneQuickLoginActivity activity;

    RegisterCallback(PhoneQuickLoginActivity activity) {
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
        if (accountInfo == null) {
            activity.updateInputState();
            GameCenterUtil.showToastById(R.string.login_unknown, Toast.LENGTH_SHORT);
            return;
        }
        ClickReporter.reportClick(activity.reportFrom, activity.getPageName(), "register_by_phone_succ");
        // With no service token in the answer the account is stored and its token fetched.
        if (TextUtils.isEmpty(accountInfo.e)) {
            AuthenticatorUtil.addOrUpdateAccountManager(activity.getApplicationContext(), accountInfo);
            LoginManager.getInstance().fetchServiceToken(activity, activity, activity.visitorServiceToken);
            return;
        }
        LoginManager.getInstance().loginWithAccountInfo(accountInfo, activity, activity.visitorServiceToken);
    }

    @Override
    public void onTokenExpired() {
        activity.updateInputState();
        activity.stopCountdown();
        GameCenterUtil.showToastById(R.string.err_token_expired, Toast.LENGTH_LONG);
    }
}
