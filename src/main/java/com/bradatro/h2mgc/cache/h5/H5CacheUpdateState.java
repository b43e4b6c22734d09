/*
 * Keeps one process-wide record of a pending update: a status, the package and its update info.
 * getInstance creates it lazily with double-checked locking on a volatile field, so any thread
 * sees a fully built instance. setState replaces all three values together, while setStatus
 * changes only the status.
 */
package com.bradatro.h2mgc.cache.h5;

import com.belsanex.common.h5cache.H5CachePackage;

public class H5CacheUpdateState {
    private H5CachePackage h5Package;
    private int status;
    private H5CacheUpdateInfo updateInfo;

    private static volatile H5CacheUpdateState instance;

    private H5CacheUpdateState() {
        // The status reads -1 until a setter changes it.
        status = -1;
    }

    public static H5CacheUpdateState getInstance() {
        if (instance == null) {
            synchronized (H5CacheUpdateState.class) {
                if (instance == null) {
                    instance = new H5CacheUpdateState();
                }
            }
        }
        return instance;
    }

    public H5CachePackage getCachePackage() {
        return h5Package;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setState(int status, H5CachePackage cache, H5CacheUpdateInfo info) {
        this.status = status;
        this.h5Package = cache;
        this.updateInfo = info;
    }

    public int getStatus() {
        return status;
    }

    public H5CacheUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

}
