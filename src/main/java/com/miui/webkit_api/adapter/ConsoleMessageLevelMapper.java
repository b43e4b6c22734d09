/*
 * Converts console message severity between the library's own MessageLevel enum and the platform
 * android.webkit one, in both directions, so console messages can cross between the two APIs.
 */
package com.miui.webkit_api.adapter;

import android.webkit.ConsoleMessage;

class ConsoleMessageLevelMapper {

    /**
     * Compares by identity against each of the five library levels in turn. A null, or a value
     * matching none of the five checks, falls through to the last branch and becomes the platform
     * TIP, so the result is never null.
     */
    public static ConsoleMessage.MessageLevel toPlatformLevel(com.miui.webkit_api.ConsoleMessage.MessageLevel level) {
        if (level == com.miui.webkit_api.ConsoleMessage.MessageLevel.TIP) {
            return ConsoleMessage.MessageLevel.TIP;
        } else if (level == com.miui.webkit_api.ConsoleMessage.MessageLevel.LOG) {
            return ConsoleMessage.MessageLevel.LOG;
        } else if (level == com.miui.webkit_api.ConsoleMessage.MessageLevel.WARNING) {
            return ConsoleMessage.MessageLevel.WARNING;
        } else if (level == com.miui.webkit_api.ConsoleMessage.MessageLevel.ERROR) {
            return ConsoleMessage.MessageLevel.ERROR;
        } else if (level == com.miui.webkit_api.ConsoleMessage.MessageLevel.DEBUG) {
            return ConsoleMessage.MessageLevel.DEBUG;
        } else {
            return ConsoleMessage.MessageLevel.TIP;
        }
    }

    /**
     * Mirrors toPlatformLevel: the five platform levels map by name, and null or anything else
     * becomes the library TIP. Example: WARNING becomes the library WARNING, and null becomes TIP.
     */
    public static com.miui.webkit_api.ConsoleMessage.MessageLevel toMiuiLevel(ConsoleMessage.MessageLevel level) {
        if (level == ConsoleMessage.MessageLevel.TIP) {
            return com.miui.webkit_api.ConsoleMessage.MessageLevel.TIP;
        } else if (level == ConsoleMessage.MessageLevel.LOG) {
            return com.miui.webkit_api.ConsoleMessage.MessageLevel.LOG;
        } else if (level == ConsoleMessage.MessageLevel.WARNING) {
            return com.miui.webkit_api.ConsoleMessage.MessageLevel.WARNING;
        } else if (level == ConsoleMessage.MessageLevel.ERROR) {
            return com.miui.webkit_api.ConsoleMessage.MessageLevel.ERROR;
        } else if (level == ConsoleMessage.MessageLevel.DEBUG) {
            return com.miui.webkit_api.ConsoleMessage.MessageLevel.DEBUG;
        } else {
            return com.miui.webkit_api.ConsoleMessage.MessageLevel.TIP;
        }
    }

}
