package com.miui.webkit_api;

/**
 * The saved form data and credentials of the WebViews.
 */
public abstract class WebViewDatabase {

    public abstract boolean hasUsernamePassword();

    public abstract void clearUsernamePassword();

    public abstract boolean hasHttpAuthUsernamePassword();

    public abstract void clearHttpAuthUsernamePassword();

    public abstract boolean hasFormData();

    public abstract void clearFormData();
}
