/*
 * Hosts a WebView in a frame with a loading/empty view stacked above it, and wires in a
 * TinyWebViewClient and ChromeClient. Before each non-javascript load it writes login and device
 * cookies for trusted URLs, and it adds a Referer header when a mapping exists. The client writes
 * currentUrl on every page start, and refreshCookies and reloadWithCookies reuse that URL.
 * Event-bus registration of the client follows the view's window attachment.
 */
package com.bradatro.h2mgc.webkit;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.net.http.ConfigCache;
import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.TinyAccountInfo;
import com.bradatro.h2mgc.util.DeviceInfo;
import com.bradatro.h2mgc.widget.EmptyLoadingView;
import com.miui.webkit_api.CookieManager;
import com.miui.webkit_api.CookieSyncManager;
import com.miui.webkit_api.WebBackForwardList;
import com.miui.webkit_api.WebView;

import java.util.HashMap;
import java.util.Map;

public class TinyWebView extends WebViewContainer {
    /**
     * The constructor always overwrites this default with its argument.
     */
    private boolean showLoading = true;
    private ChromeClient chromeClient;
    TinyWebViewClient webViewClient;
    /**
     * Set by TinyWebViewClient.onPageStarted; it stays null until the first page starts, so
     * refreshCookies before then passes null to syncCookies.
     */
    String currentUrl;
    /**
     * Holds the first non-javascript URL given to loadUrl and is never replaced after that.
     */
    String firstUrl;
    /**
     * When false, keyListener swallows every key, not only back.
     */
    boolean answerKeyBack = true;

    public TinyWebView(Context context, PageEventListener listener, boolean showLoading, boolean show) {
        super(context);
        this.showLoading = showLoading;
        initViews(context, listener, show);
    }

    /**
     * On a back-key release it consumes the event when the web view is GONE or can step back in
     * history. Any other key, or a back press with no history, returns false so default handling
     * runs.
     */
    private OnKeyListener keyListener = new OnKeyListener(){

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning true here consumes all key events while back handling is disabled.
            if(!answerKeyBack) {
                return true;
            }
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if(answerKeyBack) {
                    // A hidden web view still swallows back, so the host does not react to it.
                    if(webView.getVisibility() == GONE) {
                        return true;
                    }
                    if(webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Layout is a FrameLayout holding a vertical LinearLayout with the web view, and the progress
     * view is added to the same frame afterwards so it is drawn over the page.
     */
    private void initViews(Context context, PageEventListener listener, boolean show){
        this.listener = listener;

        FrameLayout container = new FrameLayout(context);
        addView(container, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        FrameLayout.LayoutParams renderParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        LinearLayout renderContainer = new LinearLayout(context);
        renderContainer.setOrientation(LinearLayout.VERTICAL);
        container.addView(renderContainer, renderParams);

        // Height 0 with weight 1.0 lets the web view take all of the linear layout's height.
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f);
        webView = new WebView(context);
        // BackKeyListener is the fuller form of keyListener: it also hands back to the page
        // (notify_back_key) and walks the client's own history.
        BackKeyListener backKeyListener = new BackKeyListener(this);
        // The listener is set on both the wrapper and its inner view, so back presses are caught
        // whichever of the two receives them.
        webView.setOnKeyListener(backKeyListener);
        webView.getView().setOnKeyListener(backKeyListener);
        webView.setBackgroundColor(this.getResources().getColor(R.color.day_night_bg));
        webView.setBackgroundResource(R.color.day_night_bg);

        renderContainer.addView(webView, webViewParams);

        progressView = new EmptyLoadingView(context);
        progressView.setBackgroundColor(this.getResources().getColor(R.color.day_night_bg));
        // showLoading wins over show; when both are false the progress view is left in its default
        // state.
        if(showLoading){
            progressView.showLoading();
        }
        else if(show){
            progressView.showEmpty();
        }
        progressView.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        progressParams.gravity = Gravity.CENTER;
        container.addView(progressView, progressParams);

        // Both clients are created and attached before initReflection and initWebSettings run.
        chromeClient = new ChromeClient(listener, context);
        webViewClient = new TinyWebViewClient(listener, this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        initReflection();

        initWebSettings();
    }

    /**
     * Writes nothing unless RefererManager trusts the URL. Account cookies are touched only when
     * the "gnrt_account" tag is absent from ConfigCache. For example, with a logged-in account the
     * URL gets serviceToken=<token>, while ".games.example" gets an empty serviceToken. The
     * package, version, source and dark-mode cookies are written in either case.
     */
    private void syncCookies(String url) {

        if (!com.bradatro.h2mgc.webkit.RefererManager.getInstance().isTrustedUrl(url)) {

            return;
        }

        CookieSyncManager.createInstance(this.getContext());
        //同步cookie
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        String service = ConfigCache.getInstance().get("gnrt_account");
        // TinyWebViewClient sets this tag on a FlagEvent and removes it on result code 2, so while
        // it is set the account cookies are left untouched.
        if (TextUtils.isEmpty(service)) {
            TinyAccountInfo accountInfo = LoginManager.getInstance().getAccountInfo();
            if (null != accountInfo) {
                manager.setCookie(url, "serviceToken=" + accountInfo.serviceToken);
                manager.setCookie(url, "uuid=" + accountInfo.uuid);
            }
            else {
                // With no account, the token and uuid are blanked for this URL and for the stat
                // endpoint.
                manager.setCookie(url, "serviceToken=");
                manager.setCookie(url, "uuid=");
                manager.setCookie("https://api.games.example/stat/g", "serviceToken=");
                manager.setCookie("https://api.games.example/stat/g", "uuid=");
            }

            manager.setCookie(".games.example", "serviceToken=");
            manager.setCookie(".games.example", "uuid=");
            manager.setCookie(".games.example", "auServiceToken=");
        }

        manager.setCookie(".games.example", "packageName=" + this.getContext().getPackageName());
        manager.setCookie(url, "versionCode=" + DeviceInfo.versionCode);
        manager.setCookie(url, "isFromKnights=false");
        manager.setCookie(url, "tinyGame=true");
        // isDarkMode() is concatenated as "true" or "false".
        manager.setCookie(url, "darkMode=" + AppConfig.getInstance().isDarkMode());

        // Flushes the cookies written above so the request that follows can carry them.
        CookieSyncManager.getInstance().sync();

    }

    public void setPageInfo(String id, String version, String channel) {
        if (null != webViewClient) {
            webViewClient.setPage(id, version, channel);
        }
    }

    public void setLoadingState(boolean isLoading){
        if(progressView!=null){
            progressView.setLoading(isLoading);
        }
    }

    @Override
    public void loadUrl(String url){
        if (null == webView) {
            return;
        }
        if(url.startsWith("javascript:")){
            webView.loadUrl(url);
            return;
        }

        if (TextUtils.isEmpty(firstUrl)) {
            firstUrl = url;
        }
        // 先同步cookie
        syncCookies(url);
        // An empty mapping means a plain load; otherwise the mapped value is sent as the Referer
        // header.
        String referer = com.bradatro.h2mgc.webkit.RefererManager.getInstance().findMapping(url);
        if (TextUtils.isEmpty(referer)) {
            webView.loadUrl(url);
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", referer);
        webView.loadUrl(url, headers);
    }

    @Override
    public void loadUrlOrReload(String url){
        if(webView != null){
            if(TextUtils.isEmpty(url)){
                webView.reload();
            }
            else{
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void showEmptyView(String content) {
        super.showEmptyView(content);
        if(progressView!=null&&progressView.getVisibility()!=View.INVISIBLE){
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    public void setPageId(String pageId) {
        if (null != webViewClient) {
            webViewClient.setPageId(pageId);
        }
    }

    @Override
    public BaseWebViewClient getBaseWebViewClient() {
        return this.webViewClient;
    }

    /**
     * Returns the web view's copy of its history, or null when no web view exists.
     */
    public WebBackForwardList getHistory() {
        if (webView != null) {
            return webView.copyBackForwardList();
        }
        return null;
    }

    @Override
    public void showWebView(){
        super.showWebView();
        if(progressView!=null&&progressView.getVisibility()!=View.VISIBLE){
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the animation first, then removes the view from layout with GONE.
     */
    public void hideLoading() {
        if(progressView==null){
            return;
        }
        progressView.stopLoading();
        progressView.setVisibility(View.GONE);
    }

    /**
     * Re-applies cookies for the page last started, without reloading.
     */
    protected void refreshCookies() {
        syncCookies(currentUrl);
    }

    public void markAsMainPage() {
        if (null != webViewClient) {
            webViewClient.setMainPage();
        }
    }

    /**
     * Cookies are written before reload so the reloaded request carries them.
     */
    protected void reloadWithCookies() {
        syncCookies(currentUrl);
        webView.reload();
    }

    /**
     * Unlike syncCookies, this sets the domain-wide tiny_imei cookie without any trusted-URL
     * check. It runs when the client receives an EmptyEvent.
     */
    protected void syncTinyImei() {
        CookieSyncManager.createInstance(this.getContext());
        //同步cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(".games.example", "tiny_imei=" + DeviceInfo.imeiMd5);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != webViewClient) {
            webViewClient.registerEventBus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != webViewClient) {
            webViewClient.unregisterEventBus();
        }
    }

    public void setAnswerKeyBack(boolean answerKeyBack) {
        this.answerKeyBack = answerKeyBack;
    }

    public void setChannel(String channel) {
        if (null != webViewClient) {
            webViewClient.setChannel(channel);
        }
    }
}
