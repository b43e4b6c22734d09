/*
 * Dismiss listener for the permission tips dialog. When the dialog closes, it asks the system for
 * the stored denied permissions with the stored request code by passing them to
 * PermissionUtils.requestDeniedPermissions.
 */
package com.bradatro.h2mgc.util;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final Activity activity;
    final ArrayList<String> permissions;
    final int requestCode;

    DialogDismissListener(Activity activity, ArrayList<String> permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PermissionUtils.requestDeniedPermissions(activity, permissions, requestCode);
    }
}
