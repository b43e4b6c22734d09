/*
 * Receives either the end of an update check or an available update with its status.
 */
package com.bradatro.h2mgc.cache.h5;

import com.belsanex.common.h5cache.H5CachePackage;

public interface H5CacheUpdateCallback {
    void onCheckFinished(boolean noUpdate);
    void onUpdateAvailable(int status, H5CachePackage cache, H5CacheUpdateInfo info);
}
