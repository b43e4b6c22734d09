/*
 * Runnable posted to the main handler that performs one QQ share. It re-runs init first if the SDK
 * instance was never created, then sends the bundle with the manager's share listener.
 */
package com.bradatro.h2mgc.account.qq;

import android.app.Activity;
import android.os.Bundle;

class QqShareTask implements Runnable {

    private final QqManager manager;
    private final Activity activity;
    private final Bundle bundle;

    QqShareTask(QqManager manager, Activity activity, Bundle bundle) {
        this.manager = manager;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        if (manager.tencent == null) {
            manager.init();
        }
        manager.tencent.shareToQQ(activity, bundle, manager.shareListener);
    }
}
