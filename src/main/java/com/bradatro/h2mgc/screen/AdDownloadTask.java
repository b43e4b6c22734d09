/*
 * Runnable posted by AdStartupFetchTask that downloads a new ad's banner to the file advertise in
 * the cache directory, the path AdvertiseActivity reads. AdDownloadCallback stores the ad; without
 * a network the ad is stored right away.
 */
package com.bradatro.h2mgc.screen;

import app.net.http.HttpClient;
import app.net.http.TaskCallback;
import app.util.NetworkUtils;
import com.bradatro.h2mgc.TinyGameApp;

import java.io.File;

/**
 * Download ad advertise image to cache dir
 */
class AdDownloadTask implements Runnable {
  final AdStartupFetchTask owner;
  final String url;
  final AdResult ad;
  AdDownloadTask(AdStartupFetchTask task, String url, AdResult ad) {
    this.owner = task;
    this.url = url;
    this.ad = ad;
  }

  @Override
  public void run() {
    if (NetworkUtils.isNetworkAvailable(TinyGameApp.getInstance())) {
      File file = new File(TinyGameApp.getInstance().getCacheDir(), "advertise");
      final HttpClient httpClient = new HttpClient(url);
      TaskCallback callback = new AdDownloadCallback(this, file);
      httpClient.download(file, callback);
    } else {
      // The ad is cached even though no banner was fetched, so its id now matches the cache and
      // later fetches skip the download.
      ad.cache();
    }
  }
}
