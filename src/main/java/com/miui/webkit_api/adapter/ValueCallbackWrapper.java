package com.miui.webkit_api.adapter;

import com.miui.webkit_api.ValueCallback;

/**
 * Passes a value the platform delivers on to a library callback.
 */
class ValueCallbackWrapper<T> implements android.webkit.ValueCallback<T> {
    private ValueCallback<T> callback;

    ValueCallbackWrapper(ValueCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(T value) {
        callback.onReceiveValue(value);
    }
}
