/*
 * Cancel button of the shortcut permission hint dialog: it answers the owning task's callback id
 * with retCode -1.
 */
package com.bradatro.h2mgc.webkit;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final GameShortcutTask owner;

    CancelClickListener(GameShortcutTask task) {
        this.owner = task;
    }

    public void onClick(DialogInterface dialog, int which) {
        GameShortcutTask.sendCallback(this.owner.webViewRef.get(), this.owner.callbackId, -1);
    }
}
