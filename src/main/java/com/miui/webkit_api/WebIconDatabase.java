package com.miui.webkit_api;

/**
 * The favicon store of the WebViews.
 */
public abstract class WebIconDatabase {
}
