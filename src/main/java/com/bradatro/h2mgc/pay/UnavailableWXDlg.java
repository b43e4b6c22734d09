/*
 * Hosts one alert dialog for the life of this activity: onCreate shows it, any dismissal finishes
 * the activity, and onDestroy tears it down.
 */
package com.bradatro.h2mgc.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bradatro.h2mgc.R;

/**
 * Tells the user that WeChat is missing or too old to pay; closes with its dialog.
 */
public class UnavailableWXDlg extends Activity implements DialogInterface.OnDismissListener {
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.wx_unavailable_title)
                .setMessage(R.string.wx_unavailable_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // The OK button has no listener but still dismisses the dialog, so OK and the back key
        // both end up finishing the activity here.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface d) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unhooking first stops the dismiss below from calling finish again while the activity is
        // being destroyed.
        dialog.setOnDismissListener(null);
        dialog.dismiss();
        super.onDestroy();
    }
}
