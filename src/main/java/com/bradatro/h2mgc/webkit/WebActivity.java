/*
 * Base screen for pages hosted in a WebViewContainer, which subclasses return from
 * getWebViewContainer(). Lifecycle callbacks forward "pause", "resume" and "abort" key events to
 * the container's client. On create it refreshes the referer config and registers with EventBus.
 * On destroy it cancels the client's event, destroys and detaches the WebView, recycles the
 * content view and unregisters. The PageEventListener callbacks are empty or return false so
 * subclasses override only what they use, a debug=1 query parameter turns on WebView debugging,
 * and a WebRefreshEvent refreshes the page on the main thread.
 */
package com.bradatro.h2mgc.webkit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.util.ScreenUtils;
import app.base.util.log.Logger;

import com.bradatro.h2mgc.account.ui.WxBindActivity;
import com.bradatro.h2mgc.event.WebRefreshEvent;
import com.bradatro.h2mgc.report.OnlineReporter;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.miui.webkit_api.JsResult;
import com.miui.webkit_api.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class WebActivity extends BaseActivity implements PageEventListener {

    /**
     * Returned by getCurrentUrl; nothing in this class assigns it, so subclasses must.
     */
    protected String url;

    /**
     * Recycled through ScreenUtils in onDestroy when non-null.
     */
    protected View contentView;

    /**
     * Skips the first onResume, which follows onCreate, so "resume" is sent only when the screen
     * comes back after a pause.
     */
    private boolean firstResume = true;

    /**
     * Set by enableDebugging and reported to pages as isDebug by WebUtils.EnvInfoTask.
     */
    protected boolean debugEnabled = false;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

    }

    protected void enableDebugging(String url) {
        if (!TextUtils.isEmpty(url) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Uri uri = Uri.parse(WebUtils.escapeHash(url));
            String debug = uri.getQueryParameter("debug");
            if (TextUtils.equals("1", debug)) {
                Logger.debug("WebKit", "open WebView.setWebContentsDebuggingEnabled");
                WebView.setWebContentsDebuggingEnabled(true);
                debugEnabled = true;
            }
        }
    }

    @Override
    public boolean onJsAlert(WebView webview, String url, String message, JsResult result) {
        return false;
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {

    }

    @Override
    public boolean onJsConfirm(WebView webview, String url, String message, JsResult result) {
        return false;
    }

    /**
     * Defaults to the RefererManager whitelist check in WebUtils.shouldInterceptUrl; subclasses
     * may override it.
     */
    protected boolean shouldHandleUrl(String url) {
        return WebUtils.shouldInterceptUrl(url);
    }

    protected abstract WebViewContainer getWebViewContainer();

    public String getCurrentUrl() {
        return url;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getWebViewContainer() != null
                && getWebViewContainer() instanceof TinyWebView
                && getWebViewContainer().getBaseWebViewClient() == null) {

        }
    }

    @Override
    public void onBackPressed() {
        // Called without a null check, so the container must exist by the time back is pressed;
        // the same holds in onPause.
        getWebViewContainer().onKeyEvent("abort");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the URL whitelist and referers this screen's pages are checked against
        RefererManager.getInstance().refreshConfig();

        // The check prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Order matters: the client's pending event is cancelled first, then the WebView is
        // destroyed with JavaScript turned off, and only then is the reference dropped and the
        // container detached.
        if (getWebViewContainer() != null) {
            BaseWebViewClient webViewClient = getWebViewContainer().getBaseWebViewClient();
            if (webViewClient != null) {
                webViewClient.cancelEvent();
            }
            getWebViewContainer().destroyWebView();
            // removeWebView nulls the field, so later null-checked container calls do nothing.
            getWebViewContainer().removeWebView();

            View rootView = getWindow().getDecorView();
            // removeView is a no-op unless the container is a direct child of the decor view.
            if (rootView instanceof ViewGroup) {
                Logger.debug("remove webview");
                ((ViewGroup) rootView).removeView(getWebViewContainer());
            }
        }
        if (contentView != null) {
            ScreenUtils.recycleView(contentView);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WebRefreshEvent event) {
        if (getWebViewContainer() != null) {
            getWebViewContainer().refreshWebView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home button closes the screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        getWebViewContainer().onKeyEvent("pause");
        // Pairs with the acquire in onResume.
        OnlineReporter.getInstance().release();
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getWebViewContainer() != null
                && getWebViewContainer() instanceof TinyWebView
                && getWebViewContainer().getBaseWebViewClient() == null) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else if (getWebViewContainer() != null) {
            getWebViewContainer().onKeyEvent("resume");
        }
        // Runs on every resume, not only the first, with this screen's page name.
        WxBindActivity.start(this, getPageName());
        // a web screen in front keeps the online heartbeat going
        OnlineReporter.getInstance().acquire();
    }

}
