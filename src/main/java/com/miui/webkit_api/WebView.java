package com.miui.webkit_api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.webkit_api.internal.WebViewProvider;

import java.util.Map;

/**
 * A View that shows web pages. It holds the view of the implementation WebViewFactoryRoot's
 * provider creates, filling this layout, and forwards its calls to that implementation.
 */
public class WebView extends FrameLayout {

    public enum MiWebViewMode {
        None
    }

    private WebViewProvider provider;

    public WebView(Context context) {
        super(context);
        provider = WebViewFactoryRoot.getProvider().createWebView(this, context);
        addView(provider.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        WebViewFactoryRoot.getProvider().setWebContentsDebuggingEnabled(enabled);
    }

    /**
     * The implementation's own view (an android.webkit.WebView for the system provider).
     */
    public View getView() {
        return provider.getView();
    }

    /**
     * The page draws over this layout, so the colour goes to the page view as well.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        provider.getView().setBackgroundColor(color);
    }

    public void loadUrl(String url) {
        provider.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        provider.loadUrl(url, additionalHttpHeaders);
    }

    public void reload() {
        provider.reload();
    }

    public boolean canGoBack() {
        return provider.canGoBack();
    }

    public void goBack() {
        provider.goBack();
    }

    public void clearHistory() {
        provider.clearHistory();
    }

    public void destroy() {
        provider.destroy();
    }

    public WebSettings getSettings() {
        return provider.getSettings();
    }

    public WebBackForwardList copyBackForwardList() {
        return provider.copyBackForwardList();
    }

    public void setWebViewClient(WebViewClient client) {
        provider.setWebViewClient(client);
    }

    public void setWebChromeClient(WebChromeClient client) {
        provider.setWebChromeClient(client);
    }
}
