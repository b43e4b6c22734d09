/*
 * Receives a download's progress as a whole number and, at the end, whether it succeeded.
 */
package com.bradatro.h2mgc.cache.h5;

public interface H5CacheDownloadCallback {
    void onProgress(int progress);
    void onFinished(boolean succeeded);
}
