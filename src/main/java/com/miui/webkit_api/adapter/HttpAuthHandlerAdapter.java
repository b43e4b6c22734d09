package com.miui.webkit_api.adapter;

/**
 * Wraps the platform handler; getDelegate hands it back to the platform.
 */
class HttpAuthHandlerAdapter extends com.miui.webkit_api.HttpAuthHandler {
    private android.webkit.HttpAuthHandler delegate;

    HttpAuthHandlerAdapter(android.webkit.HttpAuthHandler delegate) {
        this.delegate = delegate;
    }

    android.webkit.HttpAuthHandler getDelegate() {
        return delegate;
    }
}
