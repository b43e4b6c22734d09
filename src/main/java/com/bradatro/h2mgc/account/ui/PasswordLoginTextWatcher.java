/*
 * Keeps clearTicketLayout in step with whether the ticket field holds text; unlike
 * PasswordTextWatcher, it does not call onInputChanged.
 */
package com.bradatro.h2mgc.account.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PasswordLoginTextWatcher implements TextWatcher {

    final PasswordLoginActivity activity;

    PasswordLoginTextWatcher(PasswordLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Null or empty text hides the button, and any text shows it; the early returns skip
        // setVisibility when the state already matches.
        if (s == null || s.length() <= 0) {
            if (activity.clearTicketLayout.getVisibility() == View.INVISIBLE) {
                return;
            }
            activity.clearTicketLayout.setVisibility(View.INVISIBLE);
        } else {
            if (activity.clearTicketLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            activity.clearTicketLayout.setVisibility(View.VISIBLE);
        }
    }
}
