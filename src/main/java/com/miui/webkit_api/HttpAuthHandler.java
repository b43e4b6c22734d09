package com.miui.webkit_api;

/**
 * Answers an HTTP authentication request of a load.
 */
public abstract class HttpAuthHandler {
}
