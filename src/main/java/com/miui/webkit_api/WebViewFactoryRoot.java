package com.miui.webkit_api;

import com.miui.webkit_api.adapter.SystemWebViewFactory;
import com.miui.webkit_api.internal.WebViewFactoryProvider;

/**
 * Holds the one provider the library runs on: the system WebView (android.webkit).
 */
public class WebViewFactoryRoot {

    private static WebViewFactoryProvider provider;

    public static synchronized WebViewFactoryProvider getProvider() {
        if (provider == null) {
            provider = new SystemWebViewFactory();
        }
        return provider;
    }
}
