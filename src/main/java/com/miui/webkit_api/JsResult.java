package com.miui.webkit_api;

/**
 * The answer to a JavaScript dialog, handed to WebChromeClient.
 */
public abstract class JsResult {
}
