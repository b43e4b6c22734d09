package com.bradatro.h2mgc.ui;

import android.view.View;

/**
 * Cancel on the shortcut dialog: finishes with the result left at -1.
 */
class ShortcutCancelListener implements View.OnClickListener {
    private final ShortcutDlg dlg;

    ShortcutCancelListener(ShortcutDlg dlg) {
        this.dlg = dlg;
    }

    @Override
    public void onClick(View v) {
        dlg.finish();
    }
}
