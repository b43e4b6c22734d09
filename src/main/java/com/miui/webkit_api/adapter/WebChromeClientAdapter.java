/*
 * Lets platform WebChromeClient callbacks drive a library WebChromeClient. Each callback calls the
 * library method of the same name, passing the stored library WebView in place of the platform
 * view. Platform dialog results and geolocation callbacks are wrapped as well, so client code sees
 * only library types.
 */
package com.miui.webkit_api.adapter;

import android.graphics.Bitmap;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import com.miui.webkit_api.WebView;

/**
 * Bridges platform WebChromeClient callbacks to a com.miui.webkit_api.WebChromeClient, passing the
 * wrapping webView and wrapping platform objects in adapters.
 */
class WebChromeClientAdapter extends WebChromeClient {

    /**
     * The library WebView passed to every callback; the platform view argument that each callback
     * receives is not used.
     */
    private WebView webView;

    private com.miui.webkit_api.WebChromeClient client;

    WebChromeClientAdapter(WebView webView, com.miui.webkit_api.WebChromeClient client) {
        this.webView = webView;
        this.client = client;
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        client.onProgressChanged(webView, newProgress);
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        client.onReceivedTitle(webView, title);
    }

    @Override
    public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
        client.onReceivedIcon(webView, icon);
    }

    @Override
    public boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result) {
        // A new JsResultAdapter wraps each dialog's result, and the client's boolean goes back to
        // the platform unchanged.
        return client.onJsAlert(webView, url, message, new JsResultAdapter(result));
    }

    @Override
    public boolean onJsConfirm(android.webkit.WebView view, String url, String message, JsResult result) {
        return client.onJsConfirm(webView, url, message, new JsResultAdapter(result));
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
        // Wraps the platform callback so the client's invoke reaches it with origin, allow and
        // retain unchanged. The parameter is final because the anonymous class captures it.
        client.onGeolocationPermissionsShowPrompt(origin, new com.miui.webkit_api.GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                callback.invoke(origin, allow, retain);
            }
        });
    }
}
