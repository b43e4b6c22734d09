/*
 * Looks up the cached H5 package for a URL off the main thread, hands it to the activity's
 * TinyWebViewClient, and can reload the URL afterwards.
 */
package com.bradatro.h2mgc.webkit;

import android.os.AsyncTask;

import com.belsanex.common.h5cache.H5CacheManager;
import com.belsanex.common.h5cache.H5CachePackage;

import java.lang.ref.WeakReference;

public class PageLoadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly so a finished activity is not kept alive by a pending task.
     */
    private WeakReference<WebActivity> activityRef;
    private String url;
    private TinyWebViewClient webViewClient;
    private boolean shouldReload;

    public PageLoadTask(WebActivity web, String url, boolean shouldReload) {
        activityRef = new WeakReference<WebActivity>(web);
        this.url = url;
        this.shouldReload = shouldReload;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (activityRef.get() == null) {
            return null;
        }
        try {
            H5CachePackage pkg = H5CacheManager.getInstance(activityRef.get().getApplicationContext()).getCachePackage(url);
            webViewClient.setCachePackage(pkg);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Reloads only when asked and when the activity still exists, so the load can use the
        // package just set.
        if (shouldReload && activityRef.get() != null) {
            activityRef.get().getWebViewContainer().loadUrl(url);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        webViewClient = (TinyWebViewClient)activityRef.get().getWebViewContainer().getBaseWebViewClient();
    }
}
