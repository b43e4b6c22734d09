package com.miui.webkit_api;

/**
 * Receives a value when it is ready.
 */
public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
