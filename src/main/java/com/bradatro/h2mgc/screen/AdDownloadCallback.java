/*
 * Receives callbacks for the banner download started by AdDownloadTask. When the download starts,
 * it records the image URL and the check time, then stores the ad's JSON as the cached ad.
 */
package com.bradatro.h2mgc.screen;

import app.base.util.log.Logger;
import app.net.http.ConfigCache;
import app.net.http.TaskCallback;

import java.io.File;
import java.util.Calendar;

class AdDownloadCallback implements TaskCallback {
  final AdDownloadTask owner;
  final File file;
  AdDownloadCallback(AdDownloadTask task, File file) {
    this.owner = task;
    this.file = file;
  }

  @Override
  public void onStart() {
    Logger.debug("ad=onCompleted111=" + file.getName()
            + "_" + file.length() + "_" + file.getAbsolutePath());
    ConfigCache.getInstance().put("ad_task_load_img_url", owner.url);
    ConfigCache.getInstance().put("ad_last_check",
            String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000L));
    ConfigCache.getInstance().saveAsync();
    // Caching happens here in onStart, so the cached ad is replaced as soon as the download
    // begins.
    owner.ad.cache();
  }

  @Override
  public void onProgress(int percent, float speed) {
  }
}
