/*
 * Empties the password field on click; PasswordTextWatcher then hides this button and reports the
 * empty input.
 */
package com.bradatro.h2mgc.account.ui;

import android.view.View;

class ClearPasswordClickListener implements View.OnClickListener {

    final BaseLoginActivity activity;

    ClearPasswordClickListener(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.passwordInput.setText("");
    }
}
