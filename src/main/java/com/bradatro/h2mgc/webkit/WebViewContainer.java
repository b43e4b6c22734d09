/*
 * A FrameLayout around a WebView held in a protected field that this class never creates, plus an
 * empty-view layout inflated lazily on top of it. It configures the WebView's settings, storage
 * paths and user agent. It loads URLs with a Referer header looked up in RefererManager, and
 * switches between the WebView and the retry view. Key events and refresh requests go to the
 * subclass's BaseWebViewClient. Teardown is destroyWebView and then removeWebView, which leaves
 * webView null so the null-checked methods do nothing.
 */
package com.bradatro.h2mgc.webkit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.util.log.Logger;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.util.DeviceInfo;
import com.bradatro.h2mgc.widget.EmptyLoadingView;
import com.miui.webkit_api.CookieManager;
import com.miui.webkit_api.WebSettings;
import com.miui.webkit_api.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public abstract class WebViewContainer extends FrameLayout {

    /**
     * Null until set outside this class, and null again after removeWebView. showEmptyView,
     * showWebView and setWebViewCacheMode use it without a check, so it must be set before they
     * are called.
     */
    protected WebView webView;

    protected EmptyLoadingView progressView;

    protected PageEventListener listener;

    protected LinearLayout contentLayout;

    /**
     * Static and shared by every container, so the lookups in initReflection run once per process.
     */
    private static boolean reflectionInitialized = false;

    private static Method onPauseMethod;

    private static Method onResumeMethod;

    private static Method setFindIsUpMethod;

    private static Method notifyFindDialogDismissedMethod;

    public WebViewContainer(Context context) {
        super(context);
    }

    public void clearContent() {
        if (webView != null) {
            // Blanks the page by writing an empty document through script rather than loading a
            // new URL.
            webView.loadUrl("javascript:document.write(\"\");");
        }
    }

    public void onKeyEvent(String key) {
        BaseWebViewClient webViewClient = getBaseWebViewClient();
        if (webViewClient != null) {
            // WebActivity sends the keys "pause", "resume" and "abort"; without a client the event
            // is dropped.
            webViewClient.keyEvent(webView, key);
        }
    }

    public void destroyWebView() {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            if (webSettings != null) {
                webSettings.setJavaScriptEnabled(false);
            }
            webView.destroy();
        }
    }

    public void loadUrl(String url) {
        if (webView != null) {
            // The Referer header is added only when RefererManager has a mapping for this URL;
            // otherwise the plain load sends no extra header.
            String referer = RefererManager.getInstance().findMapping(url);
            if (TextUtils.isEmpty(referer)) {
                webView.loadUrl(url);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("Referer", referer);
                webView.loadUrl(url, map);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void enableSoftwareLayer() {
        if (webView != null) {
            try{
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike loadUrl, this never adds a Referer header; an empty url reloads the current page
     * instead.
     */
    public void loadUrlOrReload(String url) {
        if (webView != null) {
            if (TextUtils.isEmpty(url)) {
                webView.reload();
            } else {
                webView.loadUrl(url);
            }
        }
    }


    /**
     * Each pair of lookups succeeds or fails together, because a failure nulls both fields of its
     * pair. The flag is set even after a failure, so the lookups are not retried.
     */
    protected void initReflection() {
        if (!reflectionInitialized) {
            try {
                onPauseMethod = WebView.class.getMethod("onPause");
                onResumeMethod = WebView.class.getMethod("onResume");
            } catch (Exception e) {
                onPauseMethod = null;
                onResumeMethod = null;
                e.printStackTrace();
            }

            try {
                setFindIsUpMethod = WebView.class.getMethod("setFindIsUp", new Class[]{Boolean.TYPE});
                notifyFindDialogDismissedMethod = WebView.class.getMethod("notifyFindDialogDismissed", new Class[0]);
            } catch (Exception e) {
                setFindIsUpMethod = null;
                notifyFindDialogDismissedMethod = null;
            }
            reflectionInitialized = true;
        }
    }

    public void showEmptyView(String retryUrl) {
        if (webView.getVisibility() != View.INVISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }

        // The layout is inflated once and reused. Each call installs a new listener, so the button
        // retries the url passed to the latest call.
        if (contentLayout == null) {
            // Inflated with a null parent, so the MATCH_PARENT params given to addView decide its
            // size. Added after the WebView, it draws on top of it.
            contentLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.empty_view_layout, null);
            addView(contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // the retry button reloads the url that failed last
        TextView retryButton = (TextView) contentLayout.findViewById(R.id.action_button);
        retryButton.setOnClickListener(new RetryClickListener(this, retryUrl));

        if (contentLayout.getVisibility() != View.VISIBLE) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void initWebSettings() {
        if (webView == null) {
            return;
        }

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);

        CookieManager.getInstance().setAcceptCookie(true);

        // https页面不加载http资源 (MIXED_CONTENT_NEVER_ALLOW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(1);
        }

        settings.setPluginState(WebSettings.PluginState.OFF);

        // 页面支持缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        settings.setDisplayZoomControls(false);

        // These calls act on the container FrameLayout itself, not on the WebView.
        this.setLongClickable(true);
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setHorizontalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setDrawingCacheEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        // Content-provider URLs may load, while file URLs may not; universal access from file URLs
        // is also turned off below.
        settings.setAllowFileAccess(false);

        settings.setCacheMode(-1);
        // 设置缓存目录
        File file = getContext().getCacheDir();
        if (null != file) {
            String cacheDir = file.getPath();
            File f = new File(cacheDir);
            if (!f.exists()) {
                f.mkdir();
            }

            settings.setAppCachePath(cacheDir);
        }

        file = getContext().getFilesDir();
        if (null != file) {
            String dbPath = file.getPath() + "/databases/";
            // mkdir creates only the final "databases" segment, which works because the files
            // directory is its parent.
            File f = new File(dbPath);
            if (!f.exists()) {
                f.mkdir();
            }

            settings.setDatabasePath(dbPath);
        }
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setTextZoom(100);


        // Appends app tags to the engine's default user agent. Example: versionCode 120 adds "
        // tinygamev120 tinygame-app" followed by a browser token.
        String userAgent = settings.getUserAgentString();
        StringBuilder sb = new StringBuilder(userAgent);
        sb.append(" tinygamev").append(DeviceInfo.versionCode);
        sb.append(" tinygame-app");
        sb.append(" XiaoMi/MiuiBrowser/4.3");
        settings.setUserAgentString(sb.toString());

        try {
            settings.setMediaPlaybackRequiresUserGesture(false);
        } catch (Throwable e) {
            Logger.debug(e);
        }

        // support HTML5 location
        settings.setGeolocationEnabled(true);
        File dir = getContext().getFilesDir();
        if (dir != null) {
            // Geolocation data is stored directly in the app's files directory.
            settings.setGeolocationDatabasePath(dir.getPath());
        }
    }

    public void refreshWebView() {
        BaseWebViewClient webViewClient = getBaseWebViewClient();
        if (webViewClient != null) {
            // Passes the current WebView, which is null after removeWebView.
            webViewClient.refresh(getWebView());
        }
    }

    public void removeWebView() {
        if (webView != null) {
            removeView(webView);
            // Nulling the field makes the null-checked methods here do nothing after teardown.
            webView = null;
        }
    }

    public abstract BaseWebViewClient getBaseWebViewClient();

    public EmptyLoadingView getProgressView() {
        return progressView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void showWebView() {
        if (contentLayout != null) {
            contentLayout.setVisibility(GONE);
        }

        if (webView.getVisibility() != VISIBLE) {
            webView.setVisibility(VISIBLE);
        }
    }

    public void setHardawareAcc(boolean hardawareAcc) {
        // Only true has an effect, and only on API 19 and later, where it sets a software layer;
        // false never undoes an earlier call.
        if (hardawareAcc) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                enableSoftwareLayer();
            }
        }
    }

    public void setWebViewBackgroundColor(int colorValue) {
        if (webView != null) {
            webView.setBackgroundColor(colorValue);
        }
    }

    public void setWebViewCacheMode(int cacheMode) {
        // webView must be set; the mode goes straight to WebSettings.setCacheMode.
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(cacheMode);
    }
}
