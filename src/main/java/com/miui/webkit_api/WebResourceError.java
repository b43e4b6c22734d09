package com.miui.webkit_api;

/**
 * An error loading a resource of a page.
 */
public abstract class WebResourceError {
}
