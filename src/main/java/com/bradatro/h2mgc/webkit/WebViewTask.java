package com.bradatro.h2mgc.webkit;

import android.os.AsyncTask;

import com.miui.webkit_api.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public abstract class WebViewTask extends AsyncTask<String, Void, Boolean> {

    protected WeakReference<WebView> webViewRef;

    protected String methodName;

    protected JSONObject params;

    protected JSONObject unusedParams;

    public WebViewTask(WebView webView, String methodName, JSONObject params) {
        this.webViewRef = new WeakReference<>(webView);
        this.methodName = methodName;
        this.params = params;
    }

}
