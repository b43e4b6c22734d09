/*
 * Close button for the find-password page; it calls finish directly, not closePage or finishSelf.
 */
package com.bradatro.h2mgc.account.ui;

import android.view.View;

class FindPswCloseClickListener implements View.OnClickListener{

    final FindPswActivity activity;

    FindPswCloseClickListener(FindPswActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
