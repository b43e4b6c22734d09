package com.miui.webkit_api.adapter;

/**
 * Wraps the platform handler; getDelegate hands it back to the platform.
 */
class SslErrorHandlerAdapter extends com.miui.webkit_api.SslErrorHandler {
    private android.webkit.SslErrorHandler delegate;

    SslErrorHandlerAdapter(android.webkit.SslErrorHandler delegate) {
        this.delegate = delegate;
    }

    android.webkit.SslErrorHandler getDelegate() {
        return delegate;
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }
}
