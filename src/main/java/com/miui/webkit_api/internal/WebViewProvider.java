/*
 * Covers what a library WebView needs from its engine: the View to show, loading and reloading,
 * back navigation, history clearing, teardown, settings, a history copy and the two client hooks,
 * all in library types except the View itself.
 */
package com.miui.webkit_api.internal;

import android.view.View;

import com.miui.webkit_api.WebBackForwardList;
import com.miui.webkit_api.WebChromeClient;
import com.miui.webkit_api.WebSettings;
import com.miui.webkit_api.WebViewClient;

import java.util.Map;

/**
 * The engine behind one com.miui.webkit_api.WebView; the WebView forwards its calls here.
 */
public interface WebViewProvider {
    View getView();
    void loadUrl(String url);
    void loadUrl(String url, Map<String, String> additionalHttpHeaders);
    void reload();
    boolean canGoBack();
    void goBack();
    void clearHistory();
    void destroy();
    WebSettings getSettings();
    WebBackForwardList copyBackForwardList();
    void setWebViewClient(WebViewClient client);
    void setWebChromeClient(WebChromeClient client);
}
