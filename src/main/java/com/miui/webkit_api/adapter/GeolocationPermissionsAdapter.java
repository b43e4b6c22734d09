/*
 * Holds a platform GeolocationPermissions from its constructor; its library base declares no
 * methods, so nothing is forwarded.
 */
package com.miui.webkit_api.adapter;

/**
 * Wraps the platform geolocation permissions.
 */
class GeolocationPermissionsAdapter extends com.miui.webkit_api.GeolocationPermissions {
    private android.webkit.GeolocationPermissions delegate;

    GeolocationPermissionsAdapter(android.webkit.GeolocationPermissions delegate) {
        this.delegate = delegate;
    }
}
