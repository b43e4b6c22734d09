/*
 * Confirm button of the code-entry dialog: reads the code typed into activity.ticketEdit and, if
 * it is not empty, sends it together with captchaIck; otherwise it only shows a toast.
 */
package com.bradatro.h2mgc.account.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.util.GameCenterUtil;

class TicketDialogClickListener implements DialogInterface.OnClickListener {
    final BaseLoginActivity activity;
    final String captchaIck;

    TicketDialogClickListener(final BaseLoginActivity activity, final String captchaIck) {
        this.activity = activity;
        this.captchaIck = captchaIck;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Editable text = activity.ticketEdit.getText();
        String captcha = null;
        // A null Editable leaves captcha null, which TextUtils.isEmpty treats like an empty
        // string, so both cases show a toast instead of sending.
        if (text != null) {
            captcha = text.toString();
        }
        if (TextUtils.isEmpty(captcha)) {
            GameCenterUtil.showToastById(R.string.ticket_is_empty, Toast.LENGTH_SHORT);
        } else {
            activity.sendTicket(captcha, captchaIck);
        }
    }
}
