package com.miui.webkit_api.util;

import android.util.Log;

/**
 * Debug logging for the library.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
