/*
 * Keeps a platform ServiceWorkerController from its constructor; its library base declares no
 * methods, so nothing is forwarded.
 */
package com.miui.webkit_api.adapter;

/**
 * Wraps the platform service worker controller.
 */
class ServiceWorkerControllerAdapter extends com.miui.webkit_api.ServiceWorkerController {
    private android.webkit.ServiceWorkerController delegate;

    ServiceWorkerControllerAdapter(android.webkit.ServiceWorkerController delegate) {
        this.delegate = delegate;
    }
}
