package com.miui.webkit_api;

/**
 * The back/forward history of a WebView.
 */
public abstract class WebBackForwardList {
}
