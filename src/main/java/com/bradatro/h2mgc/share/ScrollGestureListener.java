/*
 * Lets the share dialog be dragged with a finger: each scroll step moves the content by the
 * vertical distance, then clamps scrollY to zero or below, so the content can only be pulled down,
 * never pushed up past rest.
 */
package com.bradatro.h2mgc.share;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ShareDialogView dialogView;

    ScrollGestureListener(ShareDialogView dialogView) {
        this.dialogView = dialogView;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        dialogView.scrollBy(0, (int) distanceY);
        // Example: with scrollY at -5, a step of 20 gives 15, which is reset to 0.
        if (dialogView.getScrollY() > 0) {
            dialogView.scrollTo(0, 0);
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
