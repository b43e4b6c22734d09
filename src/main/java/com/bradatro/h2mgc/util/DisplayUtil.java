/*
 * Reads two display flags of the device: a global setting for forced dark mode and a system
 * property for a notch. Each returns true only when its value is exactly 1.
 */
package com.bradatro.h2mgc.util;

import android.provider.Settings;

import app.util.AppContext;
import app.util.DeviceInfo;
import app.base.util.log.Logger;

public class DisplayUtil {
    public static boolean isForceDarkEnabled() {
        boolean enabled = false;
        try {
            // An absent setting reads as 0, and any lookup error is logged and reported as false.
            if (Settings.Global.getInt(AppContext.getAppContext().getContentResolver(), "force_black", 0) == 1) {
                enabled = true;
            }
            return enabled;
        } catch (Throwable e) {
            Logger.debug(AppContext.getExtraInfo(), e);
            return false;
        }
    }

    public static boolean hasNotch() {
        if (1 == DeviceInfo.getSystemPropertyInt("ro.miui.notch")) {
            return true;
        }
        return false;
    }
}
