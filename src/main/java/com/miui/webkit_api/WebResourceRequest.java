package com.miui.webkit_api;

/**
 * A request for a resource of a page.
 */
public interface WebResourceRequest {
}
