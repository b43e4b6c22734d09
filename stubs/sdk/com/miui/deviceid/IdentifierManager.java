package com.miui.deviceid;

import android.content.Context;

/**
 * Stand-in for the MIUI device-identifier SDK, which is not served here: this device supports
 * none of its ids, so every getter answers null.
 */
public class IdentifierManager {
    public static boolean isSupported() {
        return false;
    }

    public static String getUDID(Context context) {
        return null;
    }

    public static String getOAID(Context context) {
        return null;
    }

    public static String getVAID(Context context) {
        return null;
    }

    public static String getAAID(Context context) {
        return null;
    }
}
