/*
 * Empties ticketInput on the password login page; PasswordLoginTextWatcher then hides
 * clearTicketLayout.
 */
package com.bradatro.h2mgc.account.ui;

import android.view.View;

class PasswordLoginClearClickListener implements View.OnClickListener {

    final PasswordLoginActivity activity;

    PasswordLoginClearClickListener(PasswordLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.ticketInput.setText("");
    }
}
