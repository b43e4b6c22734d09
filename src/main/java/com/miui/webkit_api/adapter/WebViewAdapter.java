/*
 * Backs one library WebView with a platform android.webkit.WebView, created by whichever
 * constructor matches the caller's view arguments, and forwards loading, history and teardown
 * calls to it unchanged. Settings, the back/forward list and the two clients are the exception:
 * they pass through this package's adapter types on the way in or out, and the client adapters
 * also receive the owning library WebView. getView hands out the platform view itself for placing
 * in a layout.
 */
package com.miui.webkit_api.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.webkit_api.WebBackForwardList;
import com.miui.webkit_api.WebChromeClient;
import com.miui.webkit_api.WebSettings;
import com.miui.webkit_api.WebView;
import com.miui.webkit_api.WebViewClient;
import com.miui.webkit_api.internal.WebViewProvider;

import java.util.Map;

/**
 * A platform android.webkit.WebView behind a com.miui.webkit_api.WebView; clients are set on it
 * through WebViewClientAdapter and WebChromeClientAdapter.
 */
class WebViewAdapter implements WebViewProvider {

    /**
     * The library-side WebView this adapter serves; it is used only as the first argument when
     * building WebViewClientAdapter and WebChromeClientAdapter.
     */
    private WebView cWebView;

    private android.webkit.WebView webView;

    WebViewAdapter(WebView cWebView, Context context) {
        this.cWebView = cWebView;
        webView = new android.webkit.WebView(context);
    }

    WebViewAdapter(WebView cWebView, Context context, AttributeSet attrs) {
        this.cWebView = cWebView;
        webView = new android.webkit.WebView(context, attrs);
    }

    WebViewAdapter(WebView cWebView, Context context, AttributeSet attrs, int defStyle) {
        this.cWebView = cWebView;
        webView = new android.webkit.WebView(context, attrs, defStyle);
    }

    WebViewAdapter(WebView cWebView, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.cWebView = cWebView;
        webView = new android.webkit.WebView(context, attrs, defStyleAttr, defStyleRes);
    }

    WebViewAdapter(WebView cWebView, Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        this.cWebView = cWebView;
        webView = new android.webkit.WebView(context, attrs, defStyle, privateBrowsing);
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    @Override
    public WebSettings getSettings() {
        // Builds a fresh wrapper on every call, so two calls return distinct WebSettingsAdapter
        // objects over the platform's settings; compare them by effect, not identity.
        return new WebSettingsAdapter(webView.getSettings());
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        // The platform returns a copy of its history, and a new WebBackForwardListAdapter wraps it
        // on each call, so later navigation does not change a list already returned.
        return new WebBackForwardListAdapter(webView.copyBackForwardList());
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Each call wraps the client in a new adapter and replaces the platform's current client;
        // even a null client arrives wrapped, so the platform never receives null from here.
        webView.setWebViewClient(new WebViewClientAdapter(cWebView, client));
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(new WebChromeClientAdapter(cWebView, client));
    }
}
