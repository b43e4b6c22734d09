/*
 * Runnable posted by WeiboManager's constructor that does the SDK setup away from the caller: it
 * sets up the SSO handler and then registers the share handler.
 */
package com.bradatro.h2mgc.account.sina;

import android.app.Activity;

import java.lang.ref.WeakReference;

class WeiboInitTask implements Runnable {
    final WeiboManager manager;
    final WeakReference activityRef;
    final Activity activity;

    WeiboInitTask(final WeiboManager manager, final WeakReference activityWeakReference, final Activity activity) {
        this.manager = manager;
        this.activityRef = activityWeakReference;
        this.activity = activity;
    }

    @Override
    public void run() {
        // If the activity has already been collected, both setup steps are skipped and the
        // manager's handlers stay null.
        if (activityRef.get() == null) {
            return;
        }
        manager.initSsoHandler((Activity) activityRef.get());
        manager.registerShareApi(activity);
    }
}
