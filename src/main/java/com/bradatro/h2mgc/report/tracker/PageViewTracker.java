package com.bradatro.h2mgc.report.tracker;

import android.util.Log;

import com.bradatro.h2mgc.webkit.WebUtils;
import com.miui.webkit_api.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page views of the app's own screens in this run: start() opens the run (splash or privacy screen),
 * trackPageView() counts a screen shown, and onCacheData answers the page's cache_data_by_native
 * call with what was tracked.
 */
public class PageViewTracker {
    private static final String TAG = "PageViewTracker";
    private static final PageViewTracker INSTANCE = new PageViewTracker();

    private long startTime;
    private int pageViews;

    public static PageViewTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        startTime = System.currentTimeMillis();
        pageViews = 0;
        Log.i(TAG, "start " + startTime);
    }

    public synchronized void trackPageView() {
        pageViews++;
        Log.i(TAG, "page view " + pageViews);
    }

    /** Sends {start_time, page_views} to the page's callback callbackId. */
    public void onCacheData(WebView webView, String callbackId) {
        try {
            JSONObject params = new JSONObject();
            synchronized (this) {
                params.put("start_time", startTime).put("page_views", pageViews);
            }
            JSONObject msg = new JSONObject().put("__msg_type", "callback")
                    .put("__callback_id", callbackId).put("__params", params);
            WebUtils.sendMessageToClient(webView, msg.toString());
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }
}
