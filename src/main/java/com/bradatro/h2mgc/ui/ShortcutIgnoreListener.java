package com.bradatro.h2mgc.ui;

import android.widget.CompoundButton;

/**
 * The ignore-today box of the shortcut dialog; ShortcutDlg.finish reads the flag.
 */
class ShortcutIgnoreListener implements CompoundButton.OnCheckedChangeListener {
    private final ShortcutDlg dlg;

    ShortcutIgnoreListener(ShortcutDlg dlg) {
        this.dlg = dlg;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dlg.ignoreChecked = isChecked;
    }
}
