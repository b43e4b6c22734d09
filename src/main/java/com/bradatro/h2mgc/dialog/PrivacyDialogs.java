package com.bradatro.h2mgc.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.share.ShareDialogView;
import com.bradatro.h2mgc.share.ShareInfo;

/**
 * The dialogs pages open over themselves: the share sheet and the tips shown before the runtime
 * permissions are first requested.
 */
public class PrivacyDialogs {

    /**
     * Shows the share sheet at the bottom of the page; the sheet gets its dialog so a tap or a drag
     * down closes it. The page id is the id the sheet reports with.
     */
    public static Dialog showShareDialog(Activity activity, ShareInfo shareInfo, String pageId) {
        if (activity == null || activity.isFinishing() || shareInfo == null) {
            return null;
        }
        // inflated with the activity itself: the sheet casts its context to Activity
        ShareDialogView view = (ShareDialogView) LayoutInflater.from(activity).inflate(R.layout.share_dialog, null);
        view.setShareInfo(shareInfo, pageId);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        view.dialog = dialog;
        dialog.show();
        return dialog;
    }

    /**
     * Explains why the app asks for its permissions; the listener runs when the tips are closed,
     * whichever way.
     */
    public static Dialog showPermissionTips(Activity activity, DialogInterface.OnDismissListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_tips_title)
                .setView(LayoutInflater.from(activity).inflate(R.layout.permission_tips, null))
                .setPositiveButton(R.string.permission_tips_ok, null)
                .create();
        dialog.setOnDismissListener(listener);
        dialog.show();
        return dialog;
    }
}
