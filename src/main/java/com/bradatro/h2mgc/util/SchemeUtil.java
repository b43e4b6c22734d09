/*
 * Tells whether a Uri is an http or https link to the fixed game host whose path starts with
 * "/cd/" plus the given game id, and logs the path. A null Uri or a missing scheme or host gives
 * false. Because this is a prefix test, id "12" also matches "/cd/123".
 */
package com.bradatro.h2mgc.util;

import android.net.Uri;
import android.text.TextUtils;

import app.base.util.log.Logger;

public class SchemeUtil {

    /**
     * 是否是MiuiGameUri
     */
    public static boolean isMiuiGameUri(Uri uri, String gameId) {
        if (uri == null)
            return false;

        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)) {
            return false;
        }

        if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
            if (TextUtils.equals(host, "game.vendor.example")) {
                String path = uri.getPath();
                Logger.info("SchemeUtil", "miui scheme path=" + path);
                if (path != null && path.startsWith("/cd/" + gameId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
