package com.bradatro.h2mgc.ui;

import android.view.View;

import app.net.http.ConfigCache;

import com.bradatro.h2mgc.util.ShortcutUtils;

/**
 * Ok on the shortcut dialog: creates the shortcut from the dialog's fields, counts the try for
 * GameShortcutTask's permission hint, and finishes with 0 when the shortcut call succeeded.
 */
class ShortcutOkListener implements View.OnClickListener {
    private final ShortcutDlg dlg;

    ShortcutOkListener(ShortcutDlg dlg) {
        this.dlg = dlg;
    }

    @Override
    public void onClick(View v) {
        dlg.okClicked = true;
        if (ShortcutUtils.createShortcutWithIcon(dlg, dlg.shortcutName, 0, dlg.icon, dlg.actionUrl, dlg.gameId)) {
            ConfigCache cache = ConfigCache.getInstance();
            int tryCount = cache.getInt("mini_game_shrtct_try_tm_" + dlg.gameId, 0);
            cache.put("mini_game_shrtct_try_tm_" + dlg.gameId, String.valueOf(tryCount + 1));
            cache.saveAsync();
            dlg.resultCode = 0;
        }
        dlg.finish();
    }
}
