/*
 * Infers the soft keyboard opening and closing from changes in a view's bottom edge. A drop of at
 * least keyboardThreshold pixels raises the title and hides the other-login row. A rise of the
 * same size shows the row again and restores the title after a one-second delay.
 */
package com.bradatro.h2mgc.account.ui;

import android.view.View;
import android.widget.RelativeLayout;

class KeyboardLayoutChangeListener implements View.OnLayoutChangeListener{

    final BaseLoginActivity activity;

    KeyboardLayoutChangeListener(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v,
                               int left,
                               int top,
                               int right,
                               int bottom,
                               int oldLeft,
                               int oldTop,
                               int oldRight,
                               int oldBottom) {

        // A bottom of zero or less comes from a layout that has not been measured, and an equal
        // bottom means no vertical change; neither is a keyboard move.
        if(bottom <= 0) {
            return;
        }
        if(oldBottom <= 0) {
            return;
        }
        if(bottom == oldBottom) {
            return;
        }

        // Example with a threshold of 640: a bottom going from 1800 to 1000 drops by 800, so the
        // keyboard counts as open, while a 100 px change matches neither branch and is ignored.
        if((oldBottom - bottom) >= activity.keyboardThreshold) {
            //软键盘抬起了
            activity.handler.removeMessages(BaseLoginActivity.MSG_ID_RESTORE_LOGO_POSITION);
            activity.handler.sendEmptyMessage(BaseLoginActivity.MSG_ID_RAISE_LOGO_POSITION);

            if(activity.otherLoginView == null) {
                return;
            }
            // Alpha 0 and a width of 1 hide the row without GONE, so it stays in the layout.
            activity.otherLoginView.setAlpha(0F);
            RelativeLayout.LayoutParams layoutParams
                    = (RelativeLayout.LayoutParams)activity.otherLoginView
                    .getLayoutParams();
            layoutParams.width = 1;
            activity.otherLoginView.setLayoutParams(layoutParams);
        } else if((bottom - oldBottom) >= activity.keyboardThreshold){
            //软键盘收回了
            activity.handler.sendEmptyMessageDelayed(BaseLoginActivity.MSG_ID_RESTORE_LOGO_POSITION, 1000);

            if(activity.otherLoginView == null) {
                return;
            }
            activity.otherLoginView.setAlpha(1F);
            RelativeLayout.LayoutParams layoutParams
                    = (RelativeLayout.LayoutParams)activity.otherLoginView
                    .getLayoutParams();
            // -1 is MATCH_PARENT, which gives the row its full width again.
            layoutParams.width = -1;
            activity.otherLoginView.setLayoutParams(layoutParams);
        }
    }
}
