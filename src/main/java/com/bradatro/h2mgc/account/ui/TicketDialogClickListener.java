package com.bradatro.h2mgc.account.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.util.GameCenterUtil;

class TicketDialogClickListener implements DialogInterface.OnClickListener {
    final BaseLoginActivity activity;
    final String phone;

    TicketDialogClickListener(final BaseLoginActivity activity2, final String str) {
        this.activity = activity2;
        this.phone = str;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Editable text = activity.ticketEdit.getText();
        String ticket = null;
        if (text != null) {
            ticket = text.toString();
        }
        if (TextUtils.isEmpty(ticket)) {
            GameCenterUtil.showToastById(R.string.ticket_is_empty, Toast.LENGTH_SHORT);
        } else {
            activity.sendTicket(ticket, phone);
        }
    }
}
