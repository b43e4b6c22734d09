/*
 * Hybrid view for the login-risk check that passes its two outcomes to the activity: a finished
 * login goes to onRiskPassed with the user id and token, and a request to log in again goes to
 * onRiskFailed.
 */
package com.bradatro.h2mgc.account.ui;

import android.content.Context;

import com.xiaomi.passport.widget.PassportHybridView;

class LoginRiskHybridView extends PassportHybridView {

    final LoginRiskActivity activity;

    LoginRiskHybridView(LoginRiskActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public boolean onLoginEnd(String userId, String serviceToken) {
        activity.onRiskPassed(userId, serviceToken);
        return true;
    }

    @Override
    public boolean onNeedReLogin() {
        activity.onRiskFailed();
        return true;
    }
}
