package com.miui.webkit_api.adapter;

/**
 * Wraps the platform request; getDelegate hands it back to the platform.
 */
class WebResourceRequestAdapter implements com.miui.webkit_api.WebResourceRequest {
    private android.webkit.WebResourceRequest delegate;

    WebResourceRequestAdapter(android.webkit.WebResourceRequest delegate) {
        this.delegate = delegate;
    }

    android.webkit.WebResourceRequest getDelegate() {
        return delegate;
    }
}
