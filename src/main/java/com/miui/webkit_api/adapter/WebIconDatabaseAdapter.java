/*
 * Keeps a platform WebIconDatabase from its constructor; its library base declares no methods, so
 * nothing is forwarded.
 */
package com.miui.webkit_api.adapter;

/**
 * Wraps the platform favicon store.
 */
class WebIconDatabaseAdapter extends com.miui.webkit_api.WebIconDatabase {
    private android.webkit.WebIconDatabase delegate;

    WebIconDatabaseAdapter(android.webkit.WebIconDatabase delegate) {
        this.delegate = delegate;
    }
}
