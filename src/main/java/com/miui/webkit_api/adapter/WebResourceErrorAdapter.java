package com.miui.webkit_api.adapter;

/**
 * Wraps the platform error; getDelegate hands it back to the platform.
 */
class WebResourceErrorAdapter extends com.miui.webkit_api.WebResourceError {
    private android.webkit.WebResourceError delegate;

    WebResourceErrorAdapter(android.webkit.WebResourceError delegate) {
        this.delegate = delegate;
    }

    android.webkit.WebResourceError getDelegate() {
        return delegate;
    }
}
