/*
 * Turns the user's answer in the geolocation dialog into the web view's permission callback for
 * one origin.
 */
package com.bradatro.h2mgc.webkit;

import android.content.DialogInterface;

import com.miui.webkit_api.GeolocationPermissions;

class GeoPermissionClickListener implements DialogInterface.OnClickListener {
    final ChromeClient owner;
    final GeolocationPermissions.Callback callback;
    final String origin;

    GeoPermissionClickListener(ChromeClient client,
                                      GeolocationPermissions.Callback callback, String origin) {
        this.owner = client;
        this.callback = callback;
        this.origin = origin;
    }

    public void onClick(DialogInterface dialog, int which) {
        boolean allow;
        if (DialogInterface.BUTTON_POSITIVE == which) {
            allow = true;
        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            allow = false;
        } else {
            return;
        }
        // The same flag is passed as the retain argument, so an allow or a deny is remembered for
        // the origin. Any other button returns above without answering.
        callback.invoke(origin, allow, allow);
    }
}
