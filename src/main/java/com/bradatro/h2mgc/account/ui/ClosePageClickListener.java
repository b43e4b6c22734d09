/*
 * Routes the close button of a login page to closePage, the same call that onBackPressed ends
 * with.
 */
package com.bradatro.h2mgc.account.ui;

import android.view.View;

class ClosePageClickListener implements View.OnClickListener {

    final BaseLoginActivity activity;

    ClosePageClickListener(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closePage();
    }
}
