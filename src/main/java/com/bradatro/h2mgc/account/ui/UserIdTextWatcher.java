/*
 * Does for the user id field what PasswordTextWatcher does for the password field: the clear
 * button tracks whether the field holds text.
 */
package com.bradatro.h2mgc.account.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class UserIdTextWatcher implements TextWatcher {

    final BaseLoginActivity activity;

    UserIdTextWatcher(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // setVisibility is called only when the visibility actually changes.
        if (s == null || s.length() <= 0) {
            if (activity.clearUserIdView.getVisibility() != View.INVISIBLE) {
                activity.clearUserIdView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (activity.clearUserIdView.getVisibility() != View.VISIBLE) {
                activity.clearUserIdView.setVisibility(View.VISIBLE);
            }
        }
        // The new user id text is paired with the current password text, so onInputChanged always
        // receives both fields.
        activity.onInputChanged(s, activity.passwordInput.getText());
    }
}
