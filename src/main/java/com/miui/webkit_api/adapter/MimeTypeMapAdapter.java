package com.miui.webkit_api.adapter;

/**
 * Wraps the platform MIME type map.
 */
class MimeTypeMapAdapter extends com.miui.webkit_api.MimeTypeMap {
    private android.webkit.MimeTypeMap delegate;

    MimeTypeMapAdapter(android.webkit.MimeTypeMap delegate) {
        this.delegate = delegate;
    }
}
