/*
 * Implements the library's WebSettings by passing each call straight to one platform
 * android.webkit.WebSettings given at construction. Nothing is cached, checked or converted here
 * except the plugin-state enum, so a setter changes the platform object at once and the user-agent
 * getter reads the platform's current value.
 */
package com.miui.webkit_api.adapter;

import com.miui.webkit_api.WebSettings;

/**
 * Forwards each setting to the platform WebSettings.
 */
class WebSettingsAdapter extends WebSettings {
    /**
     * The platform settings object every method writes to; WebViewAdapter.getSettings builds a new
     * adapter around webView.getSettings() on each call, so several adapters can front the same
     * platform settings.
     */
    private android.webkit.WebSettings settings;

    WebSettingsAdapter(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    @Override
    public void setPluginState(PluginState state) {
        // Maps the enum by constant name, so the library's PluginState must declare the same names
        // as the platform's; valueOf throws IllegalArgumentException for a name the platform
        // lacks, and a null state throws NullPointerException at state.name().
        settings.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name()));
    }

    @Override
    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
    }

    @Override
    public void setSaveFormData(boolean save) {
        settings.setSaveFormData(save);
    }

    @Override
    public void setSavePassword(boolean save) {
        settings.setSavePassword(save);
    }

    @Override
    public void setMixedContentMode(int mode) {
        // The mode is passed as a raw int, so callers must use the platform's mixed-content
        // constants; no range check happens here.
        settings.setMixedContentMode(mode);
    }

    @Override
    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setDisplayZoomControls(boolean enabled) {
        settings.setDisplayZoomControls(enabled);
    }

    @Override
    public void setAppCacheEnabled(boolean flag) {
        settings.setAppCacheEnabled(flag);
    }

    @Override
    public void setAppCachePath(String appCachePath) {
        settings.setAppCachePath(appCachePath);
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {
        settings.setDatabaseEnabled(flag);
    }

    @Override
    public void setDatabasePath(String databasePath) {
        settings.setDatabasePath(databasePath);
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        settings.setDomStorageEnabled(flag);
    }

    @Override
    public void setAllowContentAccess(boolean allow) {
        settings.setAllowContentAccess(allow);
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        settings.setAllowUniversalAccessFromFileURLs(flag);
    }

    @Override
    public void setCacheMode(int mode) {
        // Like the mixed-content mode, the int goes through unchanged and must be one of the
        // platform's cache-mode constants.
        settings.setCacheMode(mode);
    }

    @Override
    public void setTextZoom(int textZoom) {
        // The platform reads textZoom as a percentage, so 100 is normal size and 150 enlarges text
        // by half.
        settings.setTextZoom(textZoom);
    }

    @Override
    public void setUserAgentString(String ua) {
        settings.setUserAgentString(ua);
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        settings.setMediaPlaybackRequiresUserGesture(require);
    }

    @Override
    public void setGeolocationEnabled(boolean flag) {
        settings.setGeolocationEnabled(flag);
    }

    @Override
    public void setGeolocationDatabasePath(String databasePath) {
        settings.setGeolocationDatabasePath(databasePath);
    }
}
