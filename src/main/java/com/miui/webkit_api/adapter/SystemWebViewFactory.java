/*
 * Implements the library's WebViewFactoryProvider on top of the built-in android.webkit stack.
 * WebView creation, response objects and wrapped objects are built as adapter classes around
 * platform types. Platform singletons such as CookieManager, WebStorage and WebIconDatabase are
 * fetched and wrapped, and a null singleton gives null rather than an adapter. URL and MIME
 * helpers forward unchanged to URLUtil, MimeTypeMap and CookieManager. Features added in newer API
 * levels are gated on Build.VERSION.SDK_INT; on older releases they only log through LogUtil and
 * then do nothing or return null. Instances hold no state, so every call works independently.
 */
package com.miui.webkit_api.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.miui.webkit_api.CookieSyncManager;
import com.miui.webkit_api.GeolocationPermissions;
import com.miui.webkit_api.ServiceWorkerController;
import com.miui.webkit_api.WebIconDatabase;
import com.miui.webkit_api.WebStorage;
import com.miui.webkit_api.WebView;
import com.miui.webkit_api.WebViewDatabase;
import com.miui.webkit_api.internal.DateSortProvider;
import com.miui.webkit_api.internal.ObjectDelegate;
import com.miui.webkit_api.internal.ResourceResponseDelegate;
import com.miui.webkit_api.internal.WebViewFactoryProvider;
import com.miui.webkit_api.internal.WebViewProvider;
import com.miui.webkit_api.util.LogUtil;

import java.io.InputStream;
import java.util.Map;

public class SystemWebViewFactory implements WebViewFactoryProvider {

    /**
     * Log tag used by every API-level fallback message in this class.
     */
    private static final String TAG = "SystemWebViewFactory";

    public SystemWebViewFactory() {
    }

    @Override
    public CookieSyncManager createCookieSyncManager(Context context) {
        // createInstance is the platform entry point that must run before getCookieSyncManager
        // below can succeed. A null manager gives null instead of an adapter wrapping null.
        android.webkit.CookieSyncManager manager = android.webkit.CookieSyncManager.createInstance(context);
        return manager == null ? null : new CookieSyncManagerAdapter(manager);
    }

    @Override
    public ResourceResponseDelegate createWebResourceResponse(String mimeType, String encoding, InputStream data) {
        // The two overloads differ only in whether status code, reason phrase and headers are
        // supplied; both hand their arguments straight to ResourceResponseAdapter.
        return new ResourceResponseAdapter(mimeType, encoding, data);
    }

    @Override
    public ResourceResponseDelegate createWebResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase, Map<String, String> responseHeaders, InputStream data) {
        return new ResourceResponseAdapter(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data);
    }

    @Override
    public WebViewProvider createWebView(WebView cWebView, Context context) {
        return new WebViewAdapter(cWebView, context);
    }

    @Override
    public WebViewProvider createWebView(WebView cWebView, Context context, AttributeSet attrs) {
        return new WebViewAdapter(cWebView, context, attrs);
    }

    @Override
    public WebViewProvider createWebView(WebView cWebView, Context context, AttributeSet attrs, int defStyle) {
        return new WebViewAdapter(cWebView, context, attrs, defStyle);
    }

    @Override
    public WebViewProvider createWebView(WebView cWebView, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The five-argument platform constructor exists only from Lollipop (API 21). Example: on
        // API 19, a call with defStyleAttr=5 and defStyleRes=7 builds the four-argument adapter
        // with 5, and the 7 is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new WebViewAdapter(cWebView, context, attrs, defStyleAttr, defStyleRes);
        } else {
            return new WebViewAdapter(cWebView, context, attrs, defStyleAttr);
        }
    }

    @Override
    public WebViewProvider createWebView(WebView cWebView, Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        // privateBrowsing is passed through to the adapter, which decides how to apply it.
        return new WebViewAdapter(cWebView, context, attrs, defStyle, privateBrowsing);
    }

    @Override
    public ObjectDelegate wrapObject(Object object) {
        // Each call creates a new ObjectAdapter, so wrapping the same object twice yields two
        // distinct delegates.
        return new ObjectAdapter(object);
    }

    @Override
    public String findAddress(String text) {
        // The helpers that follow are thin pass-throughs to static platform utilities; their
        // results, nulls included, come back exactly as the platform returns them.
        return android.webkit.WebView.findAddress(text);
    }

    @Override
    public String composeSearchUrl(String inQuery, String template, String queryPlaceHolder) {
        return URLUtil.composeSearchUrl(inQuery, template, queryPlaceHolder);
    }

    @Override
    public void clearClientCertPreferences(Runnable onCleared) {
        // Below API 21 the log branch runs and onCleared is never called, so callers must not wait
        // for that callback on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.WebView.clearClientCertPreferences(onCleared);
        } else {
            LogUtil.d(TAG, "method android.webkit.WebView.clearClientCertPreferences(Runnable onCleared) was added in API level 21, current android version is " + Build.VERSION.SDK_INT + ", so will do nothing.");
        }
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean enable) {
        // Example: on API 19 (KITKAT) debugging is toggled, while on API 18 only the log line is
        // written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(enable);
        } else {
            LogUtil.d(TAG, "method android.webkit.WebView.setWebContentsDebuggingEnabled(boolean enabled) was added in API level 19, current android version is " + Build.VERSION.SDK_INT + ", so will do nothing.");
        }
    }

    @Override
    public boolean isSystemWebView() {
        // Together with isCustomWebView returning false, this tells callers that the backend is
        // the platform WebView.
        return true;
    }

    @Override
    public byte[] decodeUrl(byte[] url) {
        return URLUtil.decode(url);
    }

    @Override
    public Uri[] parseFileChooserResult(int resultCode, Intent intent) {
        // Below API 21 the result is null, not an empty array, so callers must handle null before
        // reading any URIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
        } else {
            LogUtil.d(TAG, "method android.webkit.WebChromeClient.FileChooserParams.parseResult(int resultCode, Intent data) was added in API level 21, current android version is " + Build.VERSION.SDK_INT + ", so will return null.");
            return null;
        }
    }

    @Override
    public DateSortProvider createDateSortProvider(Context context) {
        return new DateSortProviderAdapter(context);
    }

    @Override
    public String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    @Override
    public void setDataDirectorySuffix(String suffix) {
        // Before API 28 no suffix is applied, so processes sharing an app's data directory keep
        // the platform default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            android.webkit.WebView.setDataDirectorySuffix(suffix);
        } else {
            LogUtil.d(TAG, "method android.webkit.WebView.setDataDirectorySuffix(String suffix) was added in API level 28, current android version is " + Build.VERSION.SDK_INT + ", so will do nothing.");
        }
    }

    @Override
    public void setAcceptFileSchemeCookies(boolean accept) {
        // setAcceptFileSchemeCookies and allowFileSchemeCookies write and read the same static
        // flag on the platform CookieManager.
        CookieManager.setAcceptFileSchemeCookies(accept);
    }

    @Override
    public boolean isCustomWebView() {
        return false;
    }

    @Override
    public String getDefaultUserAgent(Context context) {
        // Static platform lookup, so no WebView instance has to exist first.
        return WebSettings.getDefaultUserAgent(context);
    }

    @Override
    public String getFileExtensionFromUrl(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }

    @Override
    public WebViewDatabase getWebViewDatabase(Context context) {
        // Adapters are created afresh on each call; only the wrapped platform database is shared
        // between them.
        android.webkit.WebViewDatabase database = android.webkit.WebViewDatabase.getInstance(context);
        return database == null ? null : new WebViewDatabaseAdapter(database);
    }

    @Override
    public String guessUrl(String url) {
        return URLUtil.guessUrl(url);
    }

    @Override
    public boolean isAssetUrl(String url) {
        return URLUtil.isAssetUrl(url);
    }

    @Override
    public boolean isCookielessProxyUrl(String url) {
        return URLUtil.isCookielessProxyUrl(url);
    }

    @Override
    public void enableSlowWholeDocumentDraw() {
        // Below API 21 whole-document drawing stays at the platform default, because the call is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.WebView.enableSlowWholeDocumentDraw();
        } else {
            LogUtil.d(TAG, "method android.webkit.WebView.enableSlowWholeDocumentDraw() was added in API level 21, current android version is " + Build.VERSION.SDK_INT + ", so will do nothing.");
        }
    }

    @Override
    public boolean isFileUrl(String url) {
        return URLUtil.isFileUrl(url);
    }

    @Override
    public void disableWebView() {
        // Before API 28 the call is skipped, so WebView stays usable in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            android.webkit.WebView.disableWebView();
        } else {
            LogUtil.d(TAG, "method android.webkit.WebView.disableWebView() was added in API level 28, current android version is " + Build.VERSION.SDK_INT + ", so will do nothing.");
        }
    }

    @Override
    public boolean isAboutUrl(String url) {
        return URLUtil.isAboutUrl(url);
    }

    @Override
    public com.miui.webkit_api.CookieManager getCookieManager() {
        // The platform instance is a singleton, but a new CookieManagerAdapter wraps it on every
        // call, so results must be compared by behaviour, not by identity.
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager == null ? null : new CookieManagerAdapter(cookieManager);
    }

    @Override
    public boolean isDataUrl(String url) {
        return URLUtil.isDataUrl(url);
    }

    @Override
    public boolean allowFileSchemeCookies() {
        return CookieManager.allowFileSchemeCookies();
    }

    @Override
    public boolean isJavaScriptUrl(String url) {
        return URLUtil.isJavaScriptUrl(url);
    }

    @Override
    public CookieSyncManager getCookieSyncManager() {
        // The platform getInstance requires an earlier createInstance call, so
        // createCookieSyncManager has to run first in the process.
        android.webkit.CookieSyncManager manager = android.webkit.CookieSyncManager.getInstance();
        return manager == null ? null : new CookieSyncManagerAdapter(manager);
    }

    @Override
    public boolean isHttpUrl(String url) {
        return URLUtil.isHttpUrl(url);
    }

    @Override
    public GeolocationPermissions getGeolocationPermissions() {
        // GeolocationPermissions, WebIconDatabase and WebStorage below follow the same pattern:
        // fetch the platform singleton, then wrap it or return null.
        android.webkit.GeolocationPermissions geolocationPermissions = android.webkit.GeolocationPermissions.getInstance();
        return geolocationPermissions == null ? null : new GeolocationPermissionsAdapter(geolocationPermissions);
    }

    @Override
    public boolean isHttpsUrl(String url) {
        return URLUtil.isHttpsUrl(url);
    }

    @Override
    public com.miui.webkit_api.MimeTypeMap getMimeTypeMap() {
        // The shared MimeTypeMap instance is wrapped anew on each call.
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap == null ? null : new MimeTypeMapAdapter(mimeTypeMap);
    }

    @Override
    public boolean isNetworkUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    @Override
    public ServiceWorkerController getServiceWorkerController() {
        // ServiceWorkerController exists only from API 24 (N); below that the method returns null
        // without touching the class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            android.webkit.ServiceWorkerController controller = android.webkit.ServiceWorkerController.getInstance();
            return controller == null ? null : new ServiceWorkerControllerAdapter(controller);
        } else {
            LogUtil.d(TAG, "method android.webkit.ServiceWorkerController.getInstance() was added in API level 24, current android version is " + Build.VERSION.SDK_INT + ", so will return null.");
            return null;
        }
    }

    @Override
    public boolean isContentUrl(String url) {
        return URLUtil.isContentUrl(url);
    }

    @Override
    public WebIconDatabase getWebIconDatabase() {
        android.webkit.WebIconDatabase database = android.webkit.WebIconDatabase.getInstance();
        return database == null ? null : new WebIconDatabaseAdapter(database);
    }

    @Override
    public boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    @Override
    public WebStorage getWebStorage() {
        android.webkit.WebStorage storage = android.webkit.WebStorage.getInstance();
        return storage == null ? null : new WebStorageAdapter(storage);
    }

    @Override
    public String stripAnchor(String url) {
        return URLUtil.stripAnchor(url);
    }

    @Override
    public WebView.MiWebViewMode getMiWebViewMode() {
        // The system backend reports no special mode; the None constant is returned
        // unconditionally.
        return WebView.MiWebViewMode.None;
    }
}
