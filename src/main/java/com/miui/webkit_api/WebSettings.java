/*
 * Declares the per-WebView switches screens set (scripting, viewport and zoom, saved forms and
 * passwords, caches and storage paths, file and content access, text zoom, user agent, media and
 * geolocation) without tying callers to one engine. WebView.getSettings returns the provider's
 * implementation.
 */
package com.miui.webkit_api;

/**
 * Settings of one WebView, as the screens set them.
 */
public abstract class WebSettings {

    /**
     * OFF is the only value, so setPluginState can only switch plugins off through this API.
     */
    public enum PluginState {
        OFF
    }

    public abstract void setJavaScriptEnabled(boolean flag);

    public abstract void setUseWideViewPort(boolean use);

    public abstract void setLoadWithOverviewMode(boolean overview);

    public abstract void setSaveFormData(boolean save);

    public abstract void setSavePassword(boolean save);

    /**
     * Mixed content and cache modes take int constants whose values come from the implementation,
     * not from this class.
     */
    public abstract void setMixedContentMode(int mode);

    public abstract void setPluginState(PluginState state);

    public abstract void setSupportZoom(boolean support);

    public abstract void setBuiltInZoomControls(boolean enabled);

    public abstract void setDisplayZoomControls(boolean enabled);

    public abstract void setAppCacheEnabled(boolean flag);

    public abstract void setAppCachePath(String appCachePath);

    public abstract void setDatabaseEnabled(boolean flag);

    public abstract void setDatabasePath(String databasePath);

    public abstract void setDomStorageEnabled(boolean flag);

    public abstract void setAllowContentAccess(boolean allow);

    public abstract void setAllowFileAccess(boolean allow);

    public abstract void setAllowUniversalAccessFromFileURLs(boolean flag);

    public abstract void setCacheMode(int mode);

    public abstract void setTextZoom(int textZoom);

    public abstract String getUserAgentString();

    public abstract void setUserAgentString(String ua);

    public abstract void setMediaPlaybackRequiresUserGesture(boolean require);

    public abstract void setGeolocationEnabled(boolean flag);

    public abstract void setGeolocationDatabasePath(String databasePath);
}
