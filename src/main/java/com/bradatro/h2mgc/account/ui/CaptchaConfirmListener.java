package com.bradatro.h2mgc.account.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.util.GameCenterUtil;

/**
 * OK of phone quick login's captcha dialog: sends the code again with the typed captcha and its
 * ick.
 */
class CaptchaConfirmListener implements DialogInterface.OnClickListener {
    final PhoneQuickLoginActivity activity;
    final String ick;

    CaptchaConfirmListener(PhoneQuickLoginActivity activity, String ick) {
        this.activity = activity;
        this.ick = ick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Editable text = activity.ticketEdit.getText();
        String captcha = text == null ? null : text.toString();
        if (TextUtils.isEmpty(captcha)) {
            GameCenterUtil.showToastById(R.string.ticket_is_empty, Toast.LENGTH_SHORT);
        } else {
            activity.sendTicket(captcha, ick);
        }
    }
}
