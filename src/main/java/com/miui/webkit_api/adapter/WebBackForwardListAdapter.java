/*
 * Keeps a platform WebBackForwardList from its constructor; its library base declares no methods,
 * so nothing is forwarded.
 */
package com.miui.webkit_api.adapter;

/**
 * Wraps the platform back/forward list.
 */
class WebBackForwardListAdapter extends com.miui.webkit_api.WebBackForwardList {
    private android.webkit.WebBackForwardList delegate;

    WebBackForwardListAdapter(android.webkit.WebBackForwardList delegate) {
        this.delegate = delegate;
    }
}
