/*
 * Shows the password clear button while the field holds text and hides it when the field is empty,
 * then reports both inputs to onInputChanged.
 */
package com.bradatro.h2mgc.account.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PasswordTextWatcher implements TextWatcher {

    final BaseLoginActivity activity;

    PasswordTextWatcher(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null || s.length() <= 0) {
            if (activity.clearPasswordView.getVisibility() != View.INVISIBLE) {
                activity.clearPasswordView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (activity.clearPasswordView.getVisibility() != View.VISIBLE) {
                activity.clearPasswordView.setVisibility(View.VISIBLE);
            }
        }
        // userIdInput is read directly, so any password edit must come after initViews has set it.
        activity.onInputChanged(activity.userIdInput.getText(), s);
    }
}
