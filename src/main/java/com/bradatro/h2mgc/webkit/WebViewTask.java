/*
 * Base for bridge tasks: it keeps the WebView weakly, along with the page's callback id and
 * params, so a subclass can reply after its work without keeping the page alive.
 */
package com.bradatro.h2mgc.webkit;

import android.os.AsyncTask;

import com.miui.webkit_api.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public abstract class WebViewTask extends AsyncTask<String, Void, Boolean> {

    protected WeakReference<WebView> webViewRef;

    protected String callbackId;

    protected JSONObject params;

    protected JSONObject param;

    public WebViewTask(WebView webView, String callbackId, JSONObject params) {
        this.webViewRef = new WeakReference<>(webView);
        this.callbackId = callbackId;
        this.params = params;
    }

}
