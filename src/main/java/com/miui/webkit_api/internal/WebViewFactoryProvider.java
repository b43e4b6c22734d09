/*
 * Declares the single source from which the library obtains everything engine-specific: view
 * providers, response delegates, cookie, storage, geolocation, database and service-worker
 * objects, and stateless URL, MIME and file-name helpers. The library WebView passes itself as
 * cWebView when asking for a WebViewProvider, and that reference travels on into the client
 * adapters. Process-wide switches such as setDataDirectorySuffix, disableWebView and
 * setWebContentsDebuggingEnabled sit here rather than on a view because they affect every view the
 * implementation creates.
 */
package com.miui.webkit_api.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.miui.webkit_api.CookieSyncManager;
import com.miui.webkit_api.GeolocationPermissions;
import com.miui.webkit_api.ServiceWorkerController;
import com.miui.webkit_api.WebIconDatabase;
import com.miui.webkit_api.WebStorage;
import com.miui.webkit_api.WebView;
import com.miui.webkit_api.WebViewDatabase;

import java.io.InputStream;
import java.util.Map;

/**
 * The WebView implementation behind com.miui.webkit_api, as WebViewFactoryRoot hands it out;
 * adapter.SystemWebViewFactory implements it on android.webkit.
 */
public interface WebViewFactoryProvider {
    CookieSyncManager createCookieSyncManager(Context context);
    ResourceResponseDelegate createWebResourceResponse(String mimeType, String encoding, InputStream data);
    /**
     * The longer form also carries status code, reason phrase and headers; the three-argument form
     * leaves those to the implementation.
     */
    ResourceResponseDelegate createWebResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase, Map<String, String> responseHeaders, InputStream data);
    /**
     * One overload per WebView constructor shape; WebViewAdapter has a matching constructor for
     * each of the five.
     */
    WebViewProvider createWebView(WebView cWebView, Context context);
    WebViewProvider createWebView(WebView cWebView, Context context, AttributeSet attrs);
    WebViewProvider createWebView(WebView cWebView, Context context, AttributeSet attrs, int defStyle);
    WebViewProvider createWebView(WebView cWebView, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes);
    WebViewProvider createWebView(WebView cWebView, Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing);
    ObjectDelegate wrapObject(Object object);
    String findAddress(String text);
    String composeSearchUrl(String inQuery, String template, String queryPlaceHolder);
    void clearClientCertPreferences(Runnable onCleared);
    void setWebContentsDebuggingEnabled(boolean enable);
    boolean isSystemWebView();
    byte[] decodeUrl(byte[] url);
    Uri[] parseFileChooserResult(int resultCode, Intent intent);
    DateSortProvider createDateSortProvider(Context context);
    String guessFileName(String url, String contentDisposition, String mimeType);
    /**
     * The platform method of the same name must be called before the first WebView in the process
     * is created; callers should assume the same order here.
     */
    void setDataDirectorySuffix(String suffix);
    void setAcceptFileSchemeCookies(boolean accept);
    boolean isCustomWebView();
    String getDefaultUserAgent(Context context);
    String getFileExtensionFromUrl(String url);
    WebViewDatabase getWebViewDatabase(Context context);
    String guessUrl(String url);
    boolean isAssetUrl(String url);
    boolean isCookielessProxyUrl(String url);
    void enableSlowWholeDocumentDraw();
    boolean isFileUrl(String url);
    /**
     * The platform method of the same name must likewise run before any WebView exists in the
     * process.
     */
    void disableWebView();
    boolean isAboutUrl(String url);
    com.miui.webkit_api.CookieManager getCookieManager();
    boolean isDataUrl(String url);
    boolean allowFileSchemeCookies();
    boolean isJavaScriptUrl(String url);
    CookieSyncManager getCookieSyncManager();
    boolean isHttpUrl(String url);
    GeolocationPermissions getGeolocationPermissions();
    boolean isHttpsUrl(String url);
    com.miui.webkit_api.MimeTypeMap getMimeTypeMap();
    boolean isNetworkUrl(String url);
    ServiceWorkerController getServiceWorkerController();
    boolean isContentUrl(String url);
    WebIconDatabase getWebIconDatabase();
    boolean isValidUrl(String url);
    WebStorage getWebStorage();
    String stripAnchor(String url);
    WebView.MiWebViewMode getMiWebViewMode();
}
