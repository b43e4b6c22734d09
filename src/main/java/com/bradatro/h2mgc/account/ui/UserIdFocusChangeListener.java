/*
 * Gives the user id box the pressed border while it has focus and the plain border otherwise.
 */
package com.bradatro.h2mgc.account.ui;

import android.text.Editable;
import android.view.View;

import com.bradatro.h2mgc.R;

class UserIdFocusChangeListener implements View.OnFocusChangeListener {

    final BaseLoginActivity activity;

    UserIdFocusChangeListener(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.userIdLayout
                    .setBackgroundResource(R.drawable.shape_corner_editor_pressed);
        } else {
            activity.userIdLayout
                    .setBackgroundResource(R.drawable.shape_corner_editor);
        }

        // The clear button shows only when the field has focus and holds text, and losing focus
        // hides it whatever the field contains; UserIdTextWatcher handles later edits.
        if (hasFocus) {
            Editable text = activity.userIdInput.getText();
            if (text != null && text.length() > 0) {
                activity.clearUserIdView.setVisibility(View.VISIBLE);
            } else {
                activity.clearUserIdView.setVisibility(View.INVISIBLE);
            }
        } else {
            activity.clearUserIdView.setVisibility(View.INVISIBLE);
        }
    }
}
