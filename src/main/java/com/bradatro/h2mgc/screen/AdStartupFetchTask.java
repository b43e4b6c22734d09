/*
 * Asks the startup-page service for the current ad on the AsyncTask background thread. When the
 * reply holds an ad with a banner whose id differs from the cached one, it posts an AdDownloadTask
 * to fetch the banner and cache the ad.
 */
package com.bradatro.h2mgc.screen;

import app.base.util.log.Logger;
import app.net.http.HttpClient;
import app.util.BackgroundThread;
import com.bradatro.h2mgc.util.DeviceInfo;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;

public class AdStartupFetchTask extends AsyncTask<Void, Void, Void> {

  @Override
  protected Void doInBackground(Void... params) {
    HttpClient httpClient = new HttpClient(
        "https://stat-service.example/stat/app/startupPage?version="
            + DeviceInfo.versionCode);
    httpClient.setUseGet(true);
    try {
      HttpClient.ResultCode resultCode = httpClient.requestWithParams();
      if (resultCode != null) {
        Logger.info("AdvertiseAsyncTask", "" + resultCode);
        if (resultCode == HttpClient.ResultCode.OK) {
          String response = httpClient.getResponse();
          final JSONObject jsonObject = new JSONObject(response);
          // The body carries its own status; anything other than 200 drops the reply even though
          // the HTTP call succeeded.
          int retCode = jsonObject.optInt("code");
          if (retCode != 200) {
              return null;
          }
            AdResult adResult = AdResult.fromJson(jsonObject);
            if (null == adResult) {
                return null;
            }
          int newAdId = adResult.getAdId();
            // This is null when the ad has no banner, so ads without an image are never downloaded
            // or cached here.
            String url = adResult.getThumbnailUrl();
            if (!TextUtils.isEmpty(url)) {
                // The new ad is cached only once its banner is downloaded (AdDownloadTask), so
                // oldCache holds the previous ad and a new id starts the download.
              AdResult oldCache = AdResult.loadCached();
              // if an old ad already exists then not download
              if (null == oldCache || newAdId != oldCache.getAdId()) {
                // The download runs on BackgroundThread, not this task's thread, so doInBackground
                // returns without waiting for it.
                BackgroundThread.getInstance().post(new AdDownloadTask(this, url, adResult));
              }
          }
        }
      }
    } catch (Exception e) {
      // A malformed reply that makes the JSONObject constructor throw lands here, leaving the
      // cached ad as it was.
      e.printStackTrace();
    }
    return null;
  }

}
