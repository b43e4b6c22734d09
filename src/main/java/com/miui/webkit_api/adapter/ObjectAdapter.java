package com.miui.webkit_api.adapter;

import com.miui.webkit_api.internal.ObjectDelegate;

/**
 * Wraps an object of the platform implementation.
 */
class ObjectAdapter implements ObjectDelegate {
    private Object object;

    ObjectAdapter(Object object) {
        this.object = object;
    }
}
