/*
 * Applies the password field's focus rules to ticketLayout and clearTicketLayout on the password
 * login page: the pressed border while focused, and the clear button only while focused with text.
 */
package com.bradatro.h2mgc.account.ui;

import android.text.Editable;
import android.view.View;

import com.bradatro.h2mgc.R;

class PasswordLoginFocusChangeListener implements View.OnFocusChangeListener {

    final PasswordLoginActivity activity;

    PasswordLoginFocusChangeListener(PasswordLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.ticketLayout
                    .setBackgroundResource((R.drawable.shape_corner_editor_pressed));
        } else {
            activity.ticketLayout
                    .setBackgroundResource((R.drawable.shape_corner_editor));
        }

        // Losing focus hides the clear button even if text remains.
        if (hasFocus) {
            Editable text = activity.ticketInput.getText();
            if (text != null && text.length() > 0) {
                activity.clearTicketLayout.setVisibility(View.VISIBLE);
            } else {
                activity.clearTicketLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            activity.clearTicketLayout.setVisibility(View.INVISIBLE);
        }
    }
}
