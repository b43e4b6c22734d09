/*
 * Resolves the share image for a ShareDialogView: an http or https image URL is downloaded into
 * the share directory and the local path is returned, and in every other case the original URL
 * comes back unchanged. ShareDialogView.onClick runs this task with an ImageLoadCallback, which
 * receives the returned string.
 */
package com.bradatro.h2mgc.share;

import app.util.Task;
import app.net.http.FileUtils;
import app.net.http.HttpClient;

import android.text.TextUtils;

import java.io.File;

class ImageDownloadTask extends Task<String> {

    final ShareDialogView dialogView;

    ImageDownloadTask(ShareDialogView dialogView) {
        this.dialogView = dialogView;
    }

    @Override
    public String compute() {
        String imgUrl = dialogView.shareInfo.getImgUrl();
        // Null or empty URLs and other schemes skip the download, so the final return hands back
        // the same value, which may itself be null or empty.
        if (!TextUtils.isEmpty(imgUrl) && (imgUrl.startsWith("http") || imgUrl.startsWith("https"))) {
            HttpClient client = new HttpClient(imgUrl);
            File file = FileUtils.getShareDir();
            // no external storage: nowhere to keep the image, so the remote URL is passed on as it is
            if (file == null) {
                return imgUrl;
            }
            // The file is named after the current millisecond time, so each download writes a new
            // file in the share directory.
            File cachedFile = new File(file, "" + System.currentTimeMillis());
            try {
                HttpClient.ResultCode code = client.download(cachedFile, null);
                if (code == HttpClient.ResultCode.OK) {
                    return cachedFile.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when the URL is not http, when the download gives any code other than OK, or
        // when it throws, so the caller cannot tell a failed download from a skipped one.
        return imgUrl;
    }

    @Override
    public boolean runOnMainThread() {
        return true;
    }
}
