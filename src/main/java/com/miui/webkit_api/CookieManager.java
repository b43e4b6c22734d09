package com.miui.webkit_api;

/**
 * The cookies of the WebViews, kept by the provider's cookie store.
 */
public abstract class CookieManager {

    public static CookieManager getInstance() {
        return WebViewFactoryRoot.getProvider().getCookieManager();
    }

    public abstract void setAcceptCookie(boolean accept);

    public abstract void setCookie(String url, String value);
}
