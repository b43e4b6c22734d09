/*
 * Empties the user id field on click; UserIdTextWatcher then hides the clear button and passes the
 * empty text to onInputChanged.
 */
package com.bradatro.h2mgc.account.ui;

import android.view.View;

class ClearUserIdClickListener implements View.OnClickListener {

    final BaseLoginActivity activity;

    ClearUserIdClickListener(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.userIdInput.setText("");
    }
}
