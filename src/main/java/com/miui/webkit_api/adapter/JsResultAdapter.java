package com.miui.webkit_api.adapter;

/**
 * Wraps the platform JavaScript dialog result.
 */
class JsResultAdapter extends com.miui.webkit_api.JsResult {
    private android.webkit.JsResult delegate;

    JsResultAdapter(android.webkit.JsResult delegate) {
        this.delegate = delegate;
    }
}
