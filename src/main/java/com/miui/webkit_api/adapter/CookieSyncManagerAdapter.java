/*
 * Implements the library CookieSyncManager by handing each of its five calls to the platform
 * CookieSyncManager given at construction. Sync timing and threading therefore belong to the
 * platform.
 */
package com.miui.webkit_api.adapter;

import com.miui.webkit_api.CookieSyncManager;

/**
 * Forwards each call to the platform CookieSyncManager.
 */
class CookieSyncManagerAdapter extends CookieSyncManager {
    private android.webkit.CookieSyncManager delegate;

    CookieSyncManagerAdapter(android.webkit.CookieSyncManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void sync() {
        delegate.sync();
    }

    @Override
    public void startSync() {
        delegate.startSync();
    }

    @Override
    public void stopSync() {
        delegate.stopSync();
    }

    @Override
    public void run() {
        // run is forwarded like the other calls and is not started on a thread here.
        delegate.run();
    }

    @Override
    public void resetSync() {
        delegate.resetSync();
    }
}
