/*
 * Hosts a restart prompt in a BaseActivity whose buttons and back key all end in finish. The
 * positive button relaunches through the package's launch intent and then kills the current
 * process.
 */
package com.bradatro.h2mgc.ui.miuiwebkit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.ui.BaseActivity;

/**
 * Shown by WebkitDownloader once the new web engine is unpacked: asks to restart the app so the
 * engine is loaded; restart opens the launcher screen in a fresh task and ends this process.
 */
public class RestartAppDlg extends BaseActivity implements DialogInterface.OnClickListener {

    @Override
    protected String getPageName() {
        return "restart_app";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity.onCreate may already have sent the user to the privacy screen and finished
        // this one; no dialog is shown then.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.restart_app_hint)
                .setPositiveButton(R.string.restart_app_ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The back key cancels the dialog without pressing a button, so the
                        // activity has to finish here.
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                // CLEAR_TASK together with NEW_TASK drops the old task's activities, so the
                // launcher screen starts alone.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launch);
            }
            finish();
            // The process ends even when no launch intent was found, so the user then has to
            // reopen the app themselves.
            Process.killProcess(Process.myPid());
            return;
        }
        finish();
    }
}
