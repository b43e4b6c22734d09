/*
 * Downloads an ad image on the AsyncTask background thread into the given file. Only when the HTTP
 * client reports OK does it record the image URL in ConfigCache and store the ad's JSON as the
 * cached ad.
 */
package com.bradatro.h2mgc.screen;

import app.base.util.log.Logger;
import app.net.http.ConfigCache;
import app.net.http.HttpClient;

import android.os.AsyncTask;

import java.io.File;

public class AdImageLoadTask extends AsyncTask<Void, Void, Void>{

    private String imageUrl;
    private File imageFile;
    private AdResult adResult;

    public AdImageLoadTask(String imageUrl,AdResult result,File file){
        this.imageUrl = imageUrl;
        this.imageFile = file;
        this.adResult = result;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        HttpClient httpClient = new HttpClient(imageUrl);
        // No progress callback is passed; the returned result code alone decides what happens
        // next.
        HttpClient.ResultCode resultCode = httpClient.download(imageFile, null);
        if(null != resultCode){
            if(resultCode == HttpClient.ResultCode.OK){
                Logger.debug("ad=onCompleted=" + imageFile.getName()
                        + "_" + imageFile.length()+"_"+imageFile.getAbsolutePath());
                // Unlike AdDownloadCallback, no ad_last_check time is written here.
                ConfigCache.getInstance().put("ad_task_load_img_url", imageUrl);
                ConfigCache.getInstance().saveAsync();
                // adResult may be null, in which case only the URL is recorded.
                if (null != adResult) {
                    adResult.cache();
                }
            }
        }

        return null;
    }
}
