/*
 * Hybrid view for the find-password page that turns the passport flow's two outcomes into page
 * results. On success it marks the action done, reports a click, stores the returned account, sets
 * RESULT_OK, asks LoginManager for a service token and closes the page. On a request to log in
 * again it reports a click, shows a toast and closes.
 */
package com.bradatro.h2mgc.account.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.utils.AuthenticatorUtil;
import com.xiaomi.passport.widget.PassportHybridView;

class FindPswHybridView extends PassportHybridView {

    final FindPswActivity activity;

    FindPswHybridView(FindPswActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public boolean onLoginEnd(String userId, String serviceToken) {
        // actionSucceeded is set first, before any call here that can close the page.
        activity.actionSucceeded = true;
        ClickReporter.reportClick(activity.reportFrom, activity.getPageName(),
                "find_psw_succ");
        // The builder's result goes to AuthenticatorUtil before setResult and the token fetch, so
        // the account is written before the page reports success.
        AccountInfo.a_2 accountBuilder = new AccountInfo.a_2();
        accountBuilder.k(userId);
        accountBuilder.c(serviceToken);
        AuthenticatorUtil.addOrUpdateAccountManager(activity,
                accountBuilder.a());
        activity.setResult(Activity.RESULT_OK);
        // This passes the activity's visitor token, not the serviceToken parameter of this method.
        LoginManager.getInstance()
                .fetchServiceToken(activity, activity, activity.visitorServiceToken);
        activity.finishSelf();
        return true;
    }

    @Override
    public boolean onNeedReLogin() {
        ClickReporter.reportClick(activity.reportFrom, activity.getPageName(),
                "find_psw_relogin");
        GameCenterUtil.showToastById(R.string.login_unknown,
                Toast.LENGTH_SHORT);
        activity.finishSelf();
        return true;
    }
}
