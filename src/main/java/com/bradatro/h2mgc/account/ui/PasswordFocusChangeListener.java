/*
 * Gives the password box the pressed border while it has focus and the plain border otherwise.
 */
package com.bradatro.h2mgc.account.ui;

import android.text.Editable;
import android.view.View;

import com.bradatro.h2mgc.R;

class PasswordFocusChangeListener implements View.OnFocusChangeListener {

    final BaseLoginActivity activity;

    PasswordFocusChangeListener(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.passwordLayout
                    .setBackgroundResource(R.drawable.shape_corner_editor_pressed);
        } else {
            activity.passwordLayout
                    .setBackgroundResource(R.drawable.shape_corner_editor);
        }

        // The clear button shows only when the field has focus and holds text, and losing focus
        // hides it whatever the field contains; PasswordTextWatcher handles later edits.
        if (hasFocus) {
            Editable text = activity.passwordInput.getText();
            if (text != null && text.length() > 0) {
                activity.clearPasswordView.setVisibility(View.VISIBLE);
            } else {
                activity.clearPasswordView.setVisibility(View.INVISIBLE);
            }
        } else {
            activity.clearPasswordView.setVisibility(View.INVISIBLE);
        }
    }
}
