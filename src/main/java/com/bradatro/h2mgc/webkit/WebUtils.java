/*
 * Static helpers for the page bridge and URL routing. A reply to a page is a JSON object with
 * __msg_type "callback", the page's __callback_id and a __params object. sendMessageToClient
 * Base64-encodes that JSON and passes it as a javascript: call to
 * JsBridge._handleMessageFromClient. The URL predicates classify links by prefix or substring:
 * whether to open them externally, whether they are payment pages, and whether RefererManager
 * trusts them. EnvInfoTask collects device and locale fields on the main thread and replies the
 * same way.
 */
package com.bradatro.h2mgc.webkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.util.AppContext;
import app.util.NetworkUtils;
import app.util.PackageUtils;
import app.base.util.codec.Base64Utils;
import app.net.http.ConfigCache;

import com.bradatro.h2mgc.TinyGameApp;
import com.bradatro.h2mgc.util.DeviceInfo;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.miui.webkit_api.WebView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class WebUtils {

    /**
     * As written it is empty, so isUrlAllowed returns true for every URL; adding an entry blocks
     * any URL that starts with it.
     */
    private final static String[] blockedPrefixes = new String[]{};

    /**
     * Turns the fragment into a query-like segment so Uri.getQueryParameter can see parameters
     * placed after '#'. Every '#' is replaced, so "a#b#c" gives "a&1=b&1=c"; null or empty input
     * returns null.
     */
    public static String escapeHash(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url.replace("#", "&1=");
    }

    public static void startViewIntent(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Exceptions from parsing or launching are printed and swallowed, so callers get no
        // failure signal.
        try {
            i.setData(Uri.parse(url));
            LaunchUtils.startActivitySafe(context, i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: retCode 0 with id "c1" sends
     * {"__msg_type":"callback","__callback_id":"c1","__params":{"retCode":0}}.
     */
    public static void callbackWithRetCode(WebView webView, int retCode, String callbackId) {
        try {
            JSONObject json = new JSONObject();
            json.put("__msg_type", "callback");
            json.put("__callback_id", callbackId);
            JSONObject callParams = new JSONObject();
            callParams.put("retCode", retCode);
            json.put("__params", callParams);
            WebUtils.sendMessageToClient(webView, json.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void sendMessageToClient(WebView webView, String msg) {
        // A null WebView drops the message without any output.
        if (webView != null) {
            try {
                // Base64 text has no quote characters, unlike the raw JSON, so it can sit inside
                // the single-quoted script argument. getBytes() uses the platform default charset.
                String fetchUrl = "javascript:"
                        + "JsBridge._handleMessageFromClient("
                        + "'" + Base64Utils.encode(msg.getBytes()) + "');";
                webView.loadUrl(fetchUrl);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void callbackNetworkStatus(WebView webView, String callbackId) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("__msg_type", "callback");
            resultJson.put("__callback_id", callbackId);
            JSONObject params = new JSONObject();
            // retCode is 1 when a network is available and 0 otherwise.
            params.put("retCode", NetworkUtils.isNetworkAvailable(AppContext.getAppContext()) ? 1 : 0);
            resultJson.put("__params", params);
            WebUtils.sendMessageToClient(webView, resultJson.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean shouldOpenExternal(String url) {
        return url.startsWith("tinygamecenter://") || !isHttpUrl(url);
    }

    /**
     * Matches substrings anywhere in the URL, and its third test equals isWechatPayUrl. It
     * therefore returns true for every URL that isWechatPayUrl accepts, so test isWechatPayUrl
     * first when the two cases must be told apart.
     */
    public static boolean isAlipayPayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.indexOf("mapi.alipay.com/gateway.do") != -1 &&
                url.indexOf("seller_id") != -1) {
            return true;
        }

        if (url.indexOf("alipays://platformapi/startapp") != -1) {
            return true;
        }

        if (url.indexOf("wx.tenpay.com/cgi-bin/mmpayweb-bin/") != -1 &&
                url.indexOf("prepay_id=") != -1) {
            return true;
        }

        return false;
    }

    public static boolean isHttpUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * Exact, case-sensitive scheme prefixes; any other app scheme returns false.
     */
    public static boolean isThirdPartyAppUrl(String url) {
        return url.startsWith("alipays://") || url.startsWith("weixin://")
                || url.startsWith("mqqapi://");
    }

    /**
     * True exactly when RefererManager reports the URL as trusted.
     */
    public static boolean shouldInterceptUrl(String url) {
        return RefererManager.getInstance().isTrustedUrl(url);
    }

    public static boolean isWechatPayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.indexOf("wx.tenpay.com/cgi-bin/mmpayweb-bin/") != -1 &&
                url.indexOf("prepay_id=") != -1) {
            return true;
        }
        return false;
    }

    public static boolean isUrlAllowed(String url) {
        if (blockedPrefixes.length > 0) {
            for (String blockedPrefix : blockedPrefixes) {
                if (url.startsWith(blockedPrefix)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Does no background work: doInBackground returns null, so the whole reply is built in
     * onPostExecute on the main thread.
     */
    public final static class EnvInfoTask extends AsyncTask<Void, Void, Void> {

        /**
         * Both references are weak so the task does not keep the page alive; if either has been
         * collected by onPostExecute, no reply is sent.
         */
        private WeakReference<Context> contextRef;

        private WeakReference<WebView> webViewRef;

        private String callbackId;

        public EnvInfoTask(WebView webView, String callbackId) {
            this.webViewRef = new WeakReference<>(webView);
            this.contextRef = new WeakReference<>(webView.getContext()); // the page's activity, so isDebug can read it
            this.callbackId = callbackId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (webViewRef.get() != null && contextRef.get() != null) {
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("__msg_type", "callback");
                    resultJson.put("__callback_id", callbackId);
                    JSONObject params = new JSONObject();
                    resultJson.put("__params", params);

                    JSONObject envJson = new JSONObject();
                    params.put("env", envJson);
                    // put replaces an existing key, so the final sdk value is the plain
                    // DeviceInfo.sdkInt written further down, not this string.
                    envJson.put("sdk", "" + DeviceInfo.sdkInt);
                    envJson.put("imei_md5", DeviceInfo.imeiMd5);

                    String encodedUa = "";
                    try {
                        // The fingerprint is URL-encoded as UTF-8; if encoding fails, ua stays the
                        // empty string.
                        encodedUa = URLEncoder.encode(app.util.DeviceInfo.getDeviceFingerprint(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    envJson.put("ua", encodedUa);
                    envJson.put("platform", "android");
                    envJson.put("versionCode", "" + DeviceInfo.versionCode);
                    envJson.put("os", DeviceInfo.romVersion);
                    envJson.put("sdk", DeviceInfo.sdkInt);
                    envJson.put("android_id", DeviceInfo.androidId);

                    // Empty optional IDs are left out entirely rather than sent as empty strings.
                    if (!TextUtils.isEmpty(DeviceInfo.aaid)) {
                        envJson.put("aaid", DeviceInfo.aaid);
                    }
                    if (!TextUtils.isEmpty(DeviceInfo.oaid)) {
                        envJson.put("oaid", DeviceInfo.oaid);
                    }
                    if (!TextUtils.isEmpty(DeviceInfo.udid)) {
                        envJson.put("udid", DeviceInfo.udid);
                    }
                    if (!TextUtils.isEmpty(DeviceInfo.vaid)) {
                        envJson.put("vaid", DeviceInfo.vaid);
                    }

                    // The cached value wins; the MD5 is computed from the device only when the
                    // cache is empty.
                    String mac_md5 = ConfigCache.getInstance().get("mac_md5");
                    if (TextUtils.isEmpty(mac_md5)) {
                        mac_md5 = NetworkUtils.getMacMd5(TinyGameApp.getInstance());
                    }
                    envJson.put("mac_md5", mac_md5);
                    envJson.put("wifi_status", NetworkUtils.isWifiConnected(AppContext.getAppContext()) ? 1 : 0);
                    envJson.put("la", Locale.getDefault().getLanguage());
                    envJson.put("co", Locale.getDefault().getCountry());
                    envJson.put("mnc", app.util.DeviceInfo.getSimOperator(contextRef.get().getApplicationContext()));
                    envJson.put("density", DeviceInfo.densityDpi);
                    envJson.put("stampTime", System.currentTimeMillis());
                    envJson.put("hybrid_version", PackageUtils.getVersionCode("com.miui.hybrid"));
                    // True only when the WebView's context is itself a WebActivity with debugging
                    // on; any other context gives false.
                    envJson.put("isDebug", (contextRef.get() instanceof WebActivity) ? ((WebActivity) contextRef.get()).isDebugEnabled() : false);
                    WebUtils.sendMessageToClient(webViewRef.get(), resultJson.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
