/*
 * Touch listener installed by ShareDialogView that passes each event to the dialog's
 * GestureDetector and returns its result, so drags reach ScrollGestureListener.
 */
package com.bradatro.h2mgc.share;

import android.view.MotionEvent;
import android.view.View;

class ShareTouchListener implements View.OnTouchListener {

    final ShareDialogView dialogView;

    ShareTouchListener(ShareDialogView dialogView) {
        this.dialogView = dialogView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return dialogView.gestureDetector.onTouchEvent(event);
    }
}
