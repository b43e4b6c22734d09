/*
 * Downloads a zip archive, unpacks it into a target directory and records the installed version,
 * showing progress in a notification. onPreExecute shows the notification at zero, and the HTTP
 * client calls onProgress through TaskCallback during the download. onPostExecute cancels the
 * notification, then either opens a restart dialog or shows an unzip-failure toast. The version
 * and target path are written to ConfigCache only after a successful unzip.
 */
package com.bradatro.h2mgc.task;

import app.net.http.FileUtils;
import app.net.http.ConfigCache;
import app.net.http.HttpClient;
import app.net.http.TaskCallback;
import app.util.AppContext;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.notification.NotificationHelper;
import com.bradatro.h2mgc.util.ImageFileUtils;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.bradatro.h2mgc.ui.miuiwebkit.RestartAppDlg;

import java.io.File;

public class WebkitDownloader extends AsyncTask<Void, Void, Boolean> implements TaskCallback {
    /**
     * One id for the whole class, taken when the class loads, so every download replaces the same
     * notification and onPostExecute cancels it.
     */
    private static final int notificationId = NotificationHelper.nextId();
    private String targetPath;
    private String url;
    private int version;

    public WebkitDownloader(String url, String targetPath, int version) {
        this.url = url;
        this.targetPath = targetPath;
        this.version = version;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!TextUtils.isEmpty(this.url)) {
            StringBuilder pathBuilder = new StringBuilder(AppContext.getAppContext().getCacheDir().getAbsolutePath());
            pathBuilder.append("/").append("miui_webkit.zip");
            File zipFile = new File(pathBuilder.toString());
            // An archive left by an earlier attempt is removed so the download starts from a fresh
            // file.
            if (zipFile.exists()) {
                zipFile.delete();
            }

            HttpClient client = new HttpClient(this.url);
            // Progress callbacks come every 500 ms; onProgress depends on this interval to turn
            // its count into a rate.
            client.setProgressInterval(500);
            client.setUseGet(true);
            if (client.download(zipFile, this) != HttpClient.ResultCode.OK) {
                return false;
            } else {
                boolean unzipped = FileUtils.unzip(zipFile.getAbsolutePath(), this.targetPath);

                try {
                    // The archive is removed whether or not unzipping succeeded.
                    zipFile.delete();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // A failed attempt leaves the previously recorded version and path untouched.
                if (unzipped) {
                    ConfigCache config = ConfigCache.getInstance();
                    config.put("miui_webkit_version", String.valueOf(this.version));
                    config.put("miui_webkit_target_path", this.targetPath);
                    config.save();
                }

                return unzipped;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        NotificationHelper.cancel(notificationId);
        // false covers a missing URL, a failed download and a failed unzip; all of them show the
        // same unzip-failure message.
        if (success) {
            Intent intent = new Intent(AppContext.getAppContext(), RestartAppDlg.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LaunchUtils.startActivitySafe(AppContext.getAppContext(), intent);
        } else {
            GameCenterUtil.showToastById(R.string.unzip_fail, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!TextUtils.isEmpty(this.url)) {
            NotificationHelper.showProgress(notificationId, AppContext.getAppContext().getString(R.string.app_name), "", 0.0F, null);
        }

    }

    /**
     * For example, size 150 gives 150 * 2 * 1024 = 307200 bytes per second as the speed text.
     * progress is passed through, and showProgress clamps it.
     */
    @Override
    public void onProgress(int size, float progress) {
        // size counts reads of up to 1024 bytes in one 500 ms interval: bytes per second
        NotificationHelper.showProgress(notificationId, AppContext.getAppContext().getString(R.string.app_name), ImageFileUtils.formatSize(size * 2 * 1024), progress, null);
    }

    @Override
    public void onStart() {
    }
}
