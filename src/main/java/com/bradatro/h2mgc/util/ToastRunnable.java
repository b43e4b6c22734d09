/*
 * Shows a toast with the given text and duration. Any toast still held in GameCenterUtil.toast is
 * cancelled first, so messages replace one another instead of queuing. The toast is made inside
 * run, so this must run on a thread with a Looper, such as the main thread. The text is centred
 * only when the toast has a view holding the system "message" TextView.
 */
package com.bradatro.h2mgc.util;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.h2mgc.TinyGameApp;

final class ToastRunnable implements Runnable {
    final String message;
    final int duration;

    ToastRunnable(String message, int duration) {
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        if (GameCenterUtil.toast != null) {
            GameCenterUtil.toast.cancel();
        }
        GameCenterUtil.toast = Toast.makeText(TinyGameApp.getContext(), message, duration);
        // The id is looked up by name in the system resources, since the toast layout belongs to
        // the platform.
        int msgId = Resources.getSystem().getIdentifier("message", "id", "android");
        View contentView = GameCenterUtil.toast.getView();
        TextView msgTextView = contentView == null ? null : (TextView) contentView.findViewById(msgId); // system-drawn text toasts have no view
        if (msgTextView != null) {
            msgTextView.setGravity(Gravity.CENTER);
        }
        GameCenterUtil.toast.show();
    }
}
