/*
 * Open button of the shortcut permission hint dialog: it opens the permission editor, raises the
 * game's try counter and answers the page with -1.
 */
package com.bradatro.h2mgc.webkit;

import android.app.Activity;
import android.content.DialogInterface;

import app.util.ShortcutUtils;
import app.net.http.ConfigCache;

class OpenClickListener implements DialogInterface.OnClickListener {
    final ConfigCache prefs;
    final GameShortcutTask owner;
    final int tryCount;

    OpenClickListener(GameShortcutTask task, ConfigCache cache, int tryCount) {
        this.owner = task;
        this.prefs = cache;
        this.tryCount = tryCount;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (this.owner.webViewRef.get() != null) {
            ShortcutUtils.openPermissionEditor((Activity) this.owner.webViewRef.get().getContext());
            // Stores tryCount + 1. Since the dialog appears at a count of 2, the counter becomes
            // 3, and the next request goes to ShortcutDlg. With the web view gone nothing is done,
            // not even the callback.
            this.prefs.put(
                    "mini_game_shrtct_try_tm_" + this.owner.gameId,
                    String.valueOf(this.tryCount + 1));
            this.prefs.saveAsync();
            GameShortcutTask.sendCallback(this.owner.webViewRef.get(), this.owner.callbackId, -1);
        }
    }
}
