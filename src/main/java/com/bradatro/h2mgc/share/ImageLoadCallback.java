/*
 * Receives the string from ImageDownloadTask, stores it as the dialog's imagePath and then runs
 * the share for the button that was tapped, so the wx and wb shares read the fetched path.
 */
package com.bradatro.h2mgc.share;

import app.util.Task;

import android.view.View;

class ImageLoadCallback implements Task.Callback<String> {

    final ShareDialogView dialogView;
    final View targetView;

    ImageLoadCallback(ShareDialogView dialogView, View targetView) {
        this.dialogView = dialogView;
        this.targetView = targetView;
    }

    @Override
    public void onResult(String result) {
        dialogView.imagePath = result;
        dialogView.handleShareClick(targetView);
    }
}
