package com.bradatro.h2mgc.cache.h5;

import app.util.AppContext;
import app.util.AsyncTaskRunner;

import com.belsanex.common.h5cache.H5CacheManager;
import com.belsanex.common.h5cache.H5CachePackage;

import java.util.List;

/**
 * Starts an update check for every package the cache manager knows about.
 */
public class H5CacheUpdateScheduler {
    public static void checkAllPackages(H5CacheUpdateCallback listener) {
        H5CacheManager cacheManager = H5CacheManager.getInstance(AppContext.getAppContext());
        List<H5CachePackage> pkgs = cacheManager.getPackages();
        // A null or empty package list starts no checks; the listener still hears that there is
        // no update, so the screens waiting for it go on.
        if (pkgs == null || pkgs.isEmpty()) {
            if (listener != null) {
                listener.onCheckFinished(true);
            }
            return;
        }
        for (H5CachePackage pkg : pkgs) {
            // Each package gets its own checker task, all sharing one listener.
            AsyncTaskRunner.executeOnPrimarySafely(new H5CacheUpdateChecker(pkg, listener), new Void[0]);
        }
    }
}
