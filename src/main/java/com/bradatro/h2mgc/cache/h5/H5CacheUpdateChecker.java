/*
 * Checks one cached package against the update service in the background and then either hands the
 * update to the listener or downloads it at once. doInBackground skips the request when offline or
 * when the package has no name, and turns a reply of update type 0 into null. onPostExecute runs
 * on the main thread and derives a status from the stored last check time and the version gap. It
 * then calls onUpdateAvailable for a forced update or starts an H5CachePackageDownloader with
 * itself as the download callback. Last, it records the check time per package in ConfigCache.
 */
package com.bradatro.h2mgc.cache.h5;

import app.util.AppContext;
import app.util.AsyncTaskRunner;
import app.util.NetworkUtils;
import app.base.util.log.Logger;
import app.net.http.ConfigCache;
import app.net.http.HttpClient;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.belsanex.common.h5cache.H5CachePackage;

import org.json.JSONObject;

public class H5CacheUpdateChecker extends AsyncTask<Void, Void, H5CacheUpdateInfo> implements
        H5CacheDownloadCallback {
    private H5CachePackage cachePackage;
    private H5CacheUpdateCallback listener;

    public H5CacheUpdateChecker(H5CachePackage cache, H5CacheUpdateCallback listener) {
        this.cachePackage = cache;
        this.listener = listener;
    }

    /**
     * Sends the package name, version and MD5 as GET parameters; returns null on a non-OK result,
     * a body that fails to parse, or a reply with no result object.
     */
    private H5CacheUpdateInfo requestUpdateInfo(String pkgName, int currentVersion, String md5) {
        String url = "https://h5pkg.example/contentapi/h5/h5pkg/check";
        HttpClient client = new HttpClient(url);
        client.setUseGet(true);
        client.addParam("package_name", pkgName);
        client.addParam("version", String.valueOf(currentVersion));
        client.addParam("md5", md5);

        if (HttpClient.ResultCode.OK == client.requestWithParams()) {
            try {
                String content = client.getResponse();
                JSONObject obj = new JSONObject(content);
                JSONObject result = obj.optJSONObject("result");
                if (result != null) {
                    return new H5CacheUpdateInfo(result);
                }
            } catch (Throwable t) {
                Logger.error(t);
            }
        }
        return null;
    }

    @Override
    protected H5CacheUpdateInfo doInBackground(Void... args) {
        if (!NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
            return null;
        }

        if (cachePackage == null || TextUtils.isEmpty(cachePackage.getPackageName())) {
            return null;
        }

        H5CacheUpdateInfo result = requestUpdateInfo(cachePackage.getPackageName(),
                cachePackage.getVersion(), cachePackage.getMd5());

        // Update type 0 counts as no update, so it reaches onPostExecute as null, the same as a
        // failed check.
        if (result == null || result.getUpdateType() == 0) {
            result = null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(H5CacheUpdateInfo result) {
        super.onPostExecute(result);
        ConfigCache cacheConfig = ConfigCache.getInstance();
        // status stays 1 unless an update is found. With no stored time it becomes 0. Otherwise a
        // version gap below 2, e.g. 5 to 6, gives 2 if forced and -1 if not, and a gap of 2 or
        // more, e.g. 5 to 7, keeps 1.
        int status = 1;
        if (result == null) {
            if (listener != null) {
                listener.onCheckFinished(true);
            }
        } else {
            long ts = cacheConfig.getLong("last_h5_update_check" + cachePackage.getPackageName(),
                    -1);
            // no earlier check recorded for this package
            if (ts < 0) {
                status = 0;
            } else if ((result.getVersion() - cachePackage.getVersion()) < 2) {
                status = result.isForce() ? 2 : -1;
            }

            // Only forced updates reach the listener with a status; unforced ones, and forced ones
            // with no listener, are downloaded at once.
            if (result.isForce() && listener != null) {
                listener.onUpdateAvailable(status, cachePackage, result);
            } else {
                if (listener != null) {
                    listener.onCheckFinished(false);
                }
                // This checker is the download callback and its onFinished and onProgress do
                // nothing, so the download's outcome is not passed to the listener.
                AsyncTaskRunner.executeOnPrimarySafely(new H5CachePackageDownloader(cachePackage, this, result),
                        new Void[0]);
            }
        }

        // The check time is saved whether or not an update was found, but only while online and
        // for a package.
        if (cachePackage != null && NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
            String tsConfigName = "last_h5_update_check" + cachePackage.getPackageName();
            // Stored as milliseconds in a string and read back through getLong on the next check
            // of the same package.
            cacheConfig.put(tsConfigName, String.valueOf(System.currentTimeMillis()));
            cacheConfig.saveAsync();
        }
    }

    @Override
    public void onFinished(boolean succeeded) {
    }

    @Override
    public void onProgress(int progress) {
    }
}
