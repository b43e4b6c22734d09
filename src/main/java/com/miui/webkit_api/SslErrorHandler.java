package com.miui.webkit_api;

/**
 * Answers an SSL error of a load.
 */
public abstract class SslErrorHandler {

    public abstract void cancel();
}
