/*
 * Downloads an update package described by an H5CacheUpdateInfo on a background thread, verifies
 * it, and records it in the cache's saved package path list. For update type 2, when Patcher is
 * supported, it fetches the diff, patches it onto the current package, and checks the result
 * against the full package's MD5. An asset package is first copied into the cache so it can serve
 * as the base. Otherwise the full download is renamed to its final name. HttpClient progress is
 * scaled and republished to the main thread for the callback, and onPostExecute reports succeeded,
 * which only becomes true once the path list is saved.
 */
package com.bradatro.h2mgc.cache.h5;

import app.util.AppContext;
import app.util.crypto.CipherUtil;
import app.base.util.log.Logger;
import app.net.http.HttpClient;
import app.net.http.TaskCallback;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belsanex.common.h5cache.H5CacheManager;
import com.belsanex.common.h5cache.H5CachePackage;
import com.xiaomi.market.data.Patcher;

import java.io.File;
import java.util.ArrayList;

public class H5CachePackageDownloader extends AsyncTask<Void, Integer, Void> implements
        TaskCallback {
    private H5CachePackage cachePackage;
    private H5CacheDownloadCallback callback;
    private H5CacheUpdateInfo updateInfo;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards; it
     * stays false on every early return and on any caught exception.
     */
    private boolean succeeded = false;

    public H5CachePackageDownloader(H5CachePackage cache, H5CacheDownloadCallback callback,
            H5CacheUpdateInfo info) {
        this.cachePackage = cache;
        this.callback = callback;
        this.updateInfo = info;
    }

    @Override
    protected Void doInBackground(Void... args) {
        // init dir
        String dirPath = H5CachePackage.getCacheDirPath(AppContext.getAppContext());
        File dir = new File(dirPath);
        // The cache directory is created before the update info is even checked, and mkdirs leaves
        // an existing directory alone.
        dir.mkdirs();

        if (updateInfo == null) {
            return null;
        }

        String url = updateInfo.getUrl();
        // The same two-part test is repeated for the MD5 and at registration, so the URL, the
        // expected digest and the merge path always agree on diff versus full package.
        if (2 == updateInfo.getUpdateType() && Patcher.getInstance()
                .isSupported()) {
            url = updateInfo.getDiffPkgUrl();
        }
        // An empty URL, or one with no last path segment, names no file to download.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String filename = uri.getLastPathSegment();
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        // Gives the download a name distinct from the final one, e.g. pkg.zip becomes
        // pkg_patcher.zip and pkg becomes pkg_patcher, so a partial file never takes the name that
        // is registered.
        if (filename.indexOf(".zip") > 0) {
            filename = filename.replace(".zip", "_patcher.zip");
        } else {
            filename += "_patcher";
        }

        // The name is appended to dirPath as is, with no separator added.
        String downloadFileName = dirPath + filename;
        File downloadFile = new File(downloadFileName);

        // do download
        HttpClient client = new HttpClient(url);
        client.setUseGet(true);
        client.setProgressInterval(100);
        // Passing this makes the task the TaskCallback whose onProgress feeds publishProgress.
        HttpClient.ResultCode rc = client.download(downloadFile, this);
        if (rc != HttpClient.ResultCode.OK) {
            return null;
        }

        // A file shorter than the content length HttpClient reports counts as truncated and is
        // removed.
        if (downloadFile.length() < client.getContentLength()) {
            downloadFile.delete();
            Logger.info("H5Cache", "file length is error, delete cache file:" +
                    downloadFile.getAbsolutePath());
            return null;
        }

        // check md5
        String md5 = "";
        // A hashing failure is only logged; md5 keeps its initial value and the comparison below
        // decides the outcome.
        try {
            md5 = CipherUtil.getFileMd5(downloadFileName);
        } catch (Throwable e) {
            Log.w("H5Cache", e);
        }

        String expectedMd5 = updateInfo.getMd5();
        if (2 == updateInfo.getUpdateType() && Patcher.getInstance()
                .isSupported()) {
            expectedMd5 = updateInfo.getDiffPkgMd5();
        }

        // The comparison ignores case, so upper- and lower-case hex digests match.
        if (md5 == null || !md5.equalsIgnoreCase(expectedMd5)) {
            downloadFile.delete();
            Logger.info("H5Cache", "md5 is error, delete cache file:" +
                    downloadFile.getAbsolutePath());
            return null;
        }

        // register it
        try {
            // origPath stays null for an asset package until the diff branch copies the asset into
            // the cache.
            String origPath = null;
            if (!cachePackage.isAsset()) {
                String origFile = cachePackage.getFileName();
                origPath = H5CachePackage.getCacheDirPath(AppContext.getAppContext()) +
                        origFile;
            }
            // The final name is the URL's own last segment without the _patcher suffix, so a
            // download from .../pkg.zip is registered as the cache path plus pkg.zip.
            String destFile = uri.getLastPathSegment();
            String fileName = H5CachePackage.getCacheDirPath(AppContext.getAppContext()) +
                    destFile;
            ArrayList<String> list = H5CacheManager.getPackagePaths(AppContext.getAppContext());
            if (list == null) {
                list = new ArrayList<String>();
            }

            if (2 == updateInfo.getUpdateType() && Patcher
                    .getInstance().isSupported()) {
                if (cachePackage.isAsset()) {
                    String origFile = cachePackage.getFileName();
                    origPath = H5CacheManager.copyAssetToCache(AppContext.getAppContext(), origFile);
                    Logger.debug("H5Cache", "copy assets " + origFile + " to " +
                            origPath);
                }
                if (origPath == null) {
                    return null;
                }
                File origFileForMerge = new File(origPath);
                // Without the base or the diff nothing is merged, so the update fails.
                if (!origFileForMerge.exists() || !downloadFile.exists()) {
                    return null;
                }
                // The diff is deleted right after patching whatever happened, and the existence
                // and MD5 check below alone decides whether the merge counts.
                Patcher.getInstance().patch(origPath, fileName, downloadFile.getAbsolutePath());
                downloadFile.delete();
                Logger.info("H5Cache", "delete file:" + downloadFile.getAbsolutePath
                        ());
                // The merged package must exist and carry the full package's MD5, else it fails.
                if (!new File(fileName).exists() || !updateInfo.getMd5().equalsIgnoreCase(CipherUtil.getFileMd5(fileName))) {
                    new File(fileName).delete();
                    return null;
                }

                // The contains check keeps the same path from being listed twice when a package is
                // fetched again.
                if (!list.contains(fileName)) {
                    list.add(fileName);
                }
                H5CacheManager.getInstance(AppContext.getAppContext()).setUpdated(true);
            } else {
                // A full package is simply moved to its final name; if that fails, so does the update.
                if (!downloadFile.renameTo(new File(fileName))) {
                    return null;
                }
                if (!list.contains(fileName)) {
                    list.add(fileName);
                }
                H5CacheManager.getInstance(AppContext.getAppContext()).setUpdated(true);
            }

            // drop the old package from the list
            if (!TextUtils.isEmpty(cachePackage.getFileName())) {
                String oldPkgPath;
                if (cachePackage.isAsset()) {
                    oldPkgPath = "asset_" + cachePackage.getFileName();
                } else {
                    oldPkgPath = H5CachePackage.getCacheDirPath(
                            AppContext.getAppContext()) + cachePackage.getFileName();
                }
                list.remove(oldPkgPath);
            }
            // The list is saved only once every earlier step has passed, and succeeded is set only
            // after the save returns.
            H5CacheManager.savePackagePaths(AppContext.getAppContext(), list);
            succeeded = true;
        } catch (Exception e) {
            Log.w("H5Cache", e);
        }

        return null;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int length, float progress) {
        // Scales the fraction to a whole percentage by truncation, e.g. 0.456 becomes 45; the
        // length argument is not passed on.
        publishProgress((int) (progress * 100));
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (callback != null) {
            // Runs on the main thread after doInBackground, so the callback sees the final value
            // of succeeded.
            callback.onFinished(succeeded);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first published value is forwarded, and an empty array is ignored.
        if (callback != null && values != null && values.length > 0) {
            callback.onProgress(values[0]);
        }
    }

}
