package com.miui.webkit_api;

/**
 * Controls the service workers of the WebViews.
 */
public abstract class ServiceWorkerController {
}
