package com.miui.webkit_api;

/**
 * Geolocation permissions of origins; Callback answers a page's request for location.
 */
public abstract class GeolocationPermissions {

    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
