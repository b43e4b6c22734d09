package com.xiaomi.passport.snscorelib.internal.utils;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.xiaomi.accountsdk.account.f;

import java.util.Map;

/**
 * Stand-in for the passport SNS library's cookie helper: sets the given values as cookies of the
 * account web pages (accountsdk f.e) before the bind page loads.
 */
public class SNSCookieManager {
    public static void setupCookiesForAccountWeb(WebView webView, Map<String, String> cookies) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        if (cookies == null) {
            return;
        }
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            manager.setCookie(f.e, entry.getKey() + "=" + (entry.getValue() == null ? "" : entry.getValue()));
        }
    }
}
