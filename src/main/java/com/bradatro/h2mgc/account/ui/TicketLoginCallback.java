/*
 * Handles the result of a ticket login started from PhoneRegisterActivity. On success it reports
 * the event and then, as the registration callback does, either stores the account and fetches a
 * service token or, when accountInfo.e is set, logs in directly. A notification request hands off
 * to LoginRiskLauncher with the URL and the activity's page name, visitor token and game info. The
 * other failures re-enable input, stop the countdown and show a toast.
 */
package com.bradatro.h2mgc.account.ui;

import android.text.TextUtils;
import android.widget.Toast;

import app.base.util.log.Logger;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.xiaomi.LoginRiskLauncher;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.utils.AuthenticatorUtil;

class TicketLoginCallback implements PhoneLoginController.TicketLoginCallback {
    final PhoneRegisterActivity activity;

    TicketLoginCallback(final PhoneRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginFailed(PhoneLoginController.ErrorCode errorCode, String errorMsg, boolean needRetry) {
        activity.updateInputState();
        activity.stopCountdown();
        // The error code, message and needRetry flag are ignored; every login failure shows the
        // same toast.
        GameCenterUtil.showToastById(R.string.query_phone_fail, Toast.LENGTH_SHORT);
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        if (accountInfo != null) {
            ClickReporter.reportClick(activity.reportFrom, activity.getPageName(), "register_by_phone_m_succ");
            if (TextUtils.isEmpty(accountInfo.e)) {
                AuthenticatorUtil.addOrUpdateAccountManager(activity.getApplicationContext(), accountInfo);
                // Only the store-and-fetch path sets successReportKey on the activity, and it does
                // so before the fetch starts; the direct-login path below leaves the key
                // unchanged.
                activity.successReportKey = "register_by_phone_succ";
                LoginManager.getInstance().fetchServiceToken(activity, activity, activity.visitorServiceToken);
                return;
            }
            Logger.info("XXX", "" + accountInfo.j());
            LoginManager.getInstance().loginWithAccountInfo(accountInfo, activity, activity.visitorServiceToken);
            return;
        }
        activity.updateInputState();
        GameCenterUtil.showToastById(R.string.login_unknown, Toast.LENGTH_SHORT);
        activity.dismissLoadingDialog();
    }

    @Override
    public void onNeedNotification(String description, String url) {
        Logger.info("XXX", "" + description + ";notificationUrl=" + url);
        // The loading dialog is closed right after the launch, while input state and the countdown
        // are left as they are.
        LoginRiskLauncher.launch(activity, url, activity.getPageName(), activity.visitorServiceToken, activity.openGameInfo);
        activity.dismissLoadingDialog();
    }

    @Override
    public void onPhoneNumInvalid() {
        activity.updateInputState();
        activity.stopCountdown();
        GameCenterUtil.showToastById(R.string.err_invalid_phone_number, Toast.LENGTH_LONG);
    }

    @Override
    public void onTicketOrTokenInvalid() {
        activity.updateInputState();
        activity.stopCountdown();
        GameCenterUtil.showToastById(R.string.err_ticket_code, Toast.LENGTH_LONG);
    }
}
