/*
 * Sends the close button on the login-risk page to that activity's closePage.
 */
package com.bradatro.h2mgc.account.ui;

import android.view.View;

class LoginRiskCloseClickListener implements View.OnClickListener {

    final LoginRiskActivity activity;

    LoginRiskCloseClickListener(LoginRiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closePage();
    }
}
