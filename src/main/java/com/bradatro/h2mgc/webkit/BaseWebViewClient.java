/*
 * Connects a WebView to native code through URL navigation and a JSON-message JavaScript bridge.
 * After each finished page load, allowed URLs get a bridge script injected through a marked asset
 * URL, and shouldInterceptRequest serves that script from the app's assets; when the client is
 * flagged as main page, requests can also be answered from an H5 cache package. Page messages
 * arrive in shouldOverrideUrlLoading as dispatch URLs, which are turned into messages for
 * JsBridgeHandler. The public methods taking an event id, a callback id (eventCookie) and a JSON
 * argument answer page requests, replying with JSON callback or event messages through
 * WebUtils.sendMessageToClient. A private URL stack, driven by recordAccessHistory,
 * history_not_records and gobackHistory, backs the page-controlled back navigation used by
 * web_go_back.
 */
package com.bradatro.h2mgc.webkit;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.util.AppContext;
import app.util.AppInfo;
import app.util.AsyncTaskRunner;
import app.util.PackageUtils;
import app.util.PermissionSettingsHelper;
import app.util.ScreenUtils;
import app.net.http.ConfigCache;
import app.base.util.log.Logger;
import app.stat.EventTracker;

import com.belsanex.common.h5cache.H5CachePackage;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.LogoffCallback;
import com.bradatro.h2mgc.account.wechat.WXApiManager;
import com.bradatro.h2mgc.data.OpenGameInfo;
import com.bradatro.h2mgc.data.VideoAdInfo;
import com.bradatro.h2mgc.dialog.PrivacyDialogs;
import com.bradatro.h2mgc.task.ThumbnailLoader;
import com.bradatro.h2mgc.pay.PayHandler;
import com.bradatro.h2mgc.pay.recharge.RechargeHandler;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.share.ShareInfo;
import com.bradatro.h2mgc.report.tracker.PageViewTracker;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.bradatro.h2mgc.ui.PrivacyActivity;
import com.bradatro.h2mgc.ui.TinyGameWebKitActivity;
import com.bradatro.h2mgc.ui.TinyHomeWebKitActivity;
import com.bradatro.h2mgc.ui.ad.LandVideoActivity;
import com.bradatro.h2mgc.ui.ad.PortVideoActivity;
import com.bradatro.h2mgc.ui.photo.PhotoTypeActivity;
import com.bradatro.h2mgc.util.DeviceInfo;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.bradatro.h2mgc.util.PermissionUtils;
import com.miui.webkit_api.SslErrorHandler;
import com.miui.webkit_api.WebResourceResponse;
import com.miui.webkit_api.WebView;
import com.miui.webkit_api.WebViewClient;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebViewClient extends WebViewClient{
    private static final String TAG = "BaseWebViewClient";
    
    /**
     * Reporting context filled by setPage or setPageId; these values go into click reports, pay
     * and recharge handlers, login calls and video-ad intent extras, and they stay null until set.
     */
    String mFrom;
    String mPage;
    String mPageId;
    
    /**
     * Container whose inner WebView receives the sys:* event messages, which shows the empty view
     * on load errors, and which loads the URL returned by gobackHistory.
     */
    protected WebViewContainer baseWebView;
    /**
     * Channel string set by setChannel and handed to RechargeHandler.startRecharge or
     * PayHandler.startPayWithInfo from the h5_pay branch.
     */
    private String mChannel;
    
    /**
     * Set only by setMainPage and never cleared; shouldInterceptRequest consults mCachePkg only
     * while this is true.
     */
    private boolean mIsMainPage;
    /**
     * jsbridge版本号，native端下发给h5
     */
    private static final String JSBRIDGE_VERSION = "101";
    
    /**
     * H5 cache package from setCachePackage; while it is null, no request is served from the
     * cache.
     */
    private H5CachePackage mCachePkg;
    private UrlProcessor urlProcessor;
    /**
     * Counts onPageFinished calls and is passed to urlProcessor.handle, so a processor can tell
     * the first load from later ones.
     */
    private int requestCount = 0;
    
    /**
     * Created in the constructor with this client, so messages posted from
     * shouldOverrideUrlLoading are handled against this instance.
     */
    protected JsBridgeHandler mBridgeHandler;
    
    /**
     * The listener is stored in event; web_go_back calls event.canHandle() and so needs it to be
     * non-null.
     */
    public BaseWebViewClient(PageEventListener event, WebViewContainer baseWebView) {
        this.event = event;
        this.baseWebView = baseWebView;
        mBridgeHandler = new JsBridgeHandler(this);
    }

    /**
     * The webView argument is only null-checked; the sys:resume event goes to baseWebView's own
     * WebView, so baseWebView must be set.
     */
    public void onResume(WebView webView) {
        if (null == webView) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("__msg_type", "event");
            json.put("__event_id", "sys:resume");
        } catch (Exception e) {
            // ignore
        }
        // Message shape sent to the page: {"__msg_type":"event","__event_id":"sys:resume"}.
        // onPause, refresh and keyEvent use the same shape with another event id.
        WebUtils.sendMessageToClient(this.baseWebView.getWebView(), json.toString());
    }

    public void onPause(WebView webView) {
        if (null == webView) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("__msg_type", "event");
            json.put("__event_id", "sys:pause");
        } catch (Exception e) {
            // ignore
        }
        WebUtils.sendMessageToClient(this.baseWebView.getWebView(), json.toString());
    }

    
    /**
     * Page listener whose canHandle() decides whether web_go_back first tries the recorded history
     * and the WebView back stack before finishing the activity.
     */
    protected PageEventListener event;

    /**
     * Marker put in front of injected script URLs; shouldInterceptRequest looks for it to know
     * that a request is one it must answer itself.
     */
    private static final String INJECTION_TOKEN = "**WXAILXAIMOMIinjection**";

    /**
     * Marker plus the asset URL prefix; whatever follows it in a request URL is used as a path
     * inside the app's assets.
     */
    private static final String LOCAL_ASSET_PATH = INJECTION_TOKEN + "file:///android_asset/";

    private static final int MAX_JS_FILE = 1;
    

    protected static final String STACK_TAG = "stack";
    // 对应AccessHistory栈
    private boolean mCurrPageCanGoback = true;//页面禁止返回
    /**
     * URLs pushed by recordAccessHistory as in-page navigation happens; the top is the current
     * page unless history_not_records has already removed it.
     */
    private Stack<String> mAccessHistory = new Stack<String>();
    
    private boolean mCurrentNotRecord = false;//表示当前浏览的页面是否入过栈，有些页面是不入栈的
    private boolean mHasResetHistoryRecord = false;//表示js已调用过history_not_records
    
    /**
     * Exact match that ignores case, trailing slash included, so a dispatch URL carrying any
     * suffix is not treated as a bridge dispatch.
     */
    protected static boolean isBridgeDispatchUrl(String url) {
        return "migamecenter://dispatch_message/".equalsIgnoreCase(url);
    }

    /**
     * Assumes the WebView's context is a BaseActivity; the login arguments are stored on it as
     * pending login info before the permission request starts.
     */
    private void requestPermission(WebView view, String serviceToken, boolean goGame, final OpenGameInfo gameInfo) {
        BaseActivity activity = (BaseActivity) view.getContext();
        activity.setPendingLoginInfo(serviceToken, goGame, gameInfo);
        PermissionUtils.requestPermissions((Activity) view.getContext());
    }

    /**
     * Builds a javascript: URL that appends a script element with the given src to document.body.
     */
    public static void webViewLoadJs(final WebView view, String jsUrl, final int fileSeq) {
        StringBuilder builder = new StringBuilder();
        builder.append("var newscript = document.createElement(\"script\");");
        builder.append("newscript.src=\"").append(jsUrl).append("\";");

        // Only the first file (fileSeq 0) gets an onload handler; with the version constant it
        // becomes window.JsBridge._init({"version":"101"}) once the script has loaded.
        if (fileSeq == 0) {
            // 添加js加载完成回调
            builder.append("newscript.onload=function(){window.JsBridge._init(");
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("version", JSBRIDGE_VERSION);
                builder.append(jsonObject.toString());
            } catch (JSONException e){
                e.printStackTrace();
            }
            builder.append(");};");
        }

        builder.append("document.body.appendChild(newscript);");
        try {
            // Errors from loadUrl are logged and swallowed, so a failed injection leaves the page
            // without a bridge and raises nothing.
            view.loadUrl("javascript:" + builder.toString());
        } catch (Exception e) {
            Logger.info("", e);
        }
    }

    /**
     * Returns null until history_not_records has been called at least once, so web_go_back then
     * falls back to the WebView's own stack. Trace: stack [A, B] with B recorded gives pop B and
     * return A, and A stays on top. If B was never recorded because history_not_records popped it
     * already, nothing is popped and A is returned. A stack that is empty, or that empties after
     * the pop, returns null.
     */
    public String gobackHistory() {
        String lastHistoryUrl = null;
        if(mHasResetHistoryRecord) {
            if (mAccessHistory.isEmpty()) {
                return null;
            } else if (!mCurrentNotRecord){
                String item = mAccessHistory.pop();
                Logger.info(STACK_TAG, "pop : " + item);
            }
            
            if (mAccessHistory.isEmpty()) {
                return null;
            } else {
                lastHistoryUrl = mAccessHistory.peek();
                // The page returned to counts as recorded, so the next gobackHistory pops it
                // before peeking.
                mCurrentNotRecord = false;
            }
        }
        return lastHistoryUrl;
    }
    
    /**
     * False after history_jumpout_webview even when URLs remain on the stack; recordAccessHistory
     * makes it true again.
     */
    public boolean hasHistory() {
        return mCurrPageCanGoback && !GameCenterUtil.isListEmpty(mAccessHistory);
    }

    /**
     * Every recorded navigation re-enables back and marks the new page as recorded, undoing
     * history_jumpout_webview and history_not_records.
     */
    public void recordAccessHistory(String url) {
        mCurrPageCanGoback = true; //重置当前页面为可返回
        mCurrentNotRecord = false;//重置当前页面为要入栈
        if (mAccessHistory.isEmpty()) {
            mAccessHistory.push(url);
            Logger.info(STACK_TAG, "push : " + url);
        } else if (!TextUtils.equals(url, mAccessHistory.peek())) {
            mAccessHistory.push(url);
            Logger.info(STACK_TAG, "push : " + url);
        }
    }

    public boolean currpageCanGoback() {
        return mCurrPageCanGoback;
    }

    // url不是http(s)地址，或未带参数l=1时返回true
    protected boolean loadingControlNotFromServer(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        return !((url.startsWith("http://") || url.startsWith("https://"))
                && (TextUtils.equals(Uri.parse(WebUtils.escapeHash(url)).getQueryParameter("l"), "1")));

    }

    /**
     * The order of the checks matters: a pay URL is reported first, then a UrlProcessor may take
     * over, then bridge and setresult URLs are routed to JsBridgeHandler or dropped. Other URLs
     * load in this WebView or go to an external handler. Returning true means the WebView itself
     * does not load the URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.info("BaseWebViewClient", "shouldOverrideUrlLoading=" + url);
        // 支付宝支付url上报
        if(WebUtils.isAlipayPayUrl(url)){
            ClickReporter.reportClickGame(mFrom, mPage, mPageId, "find_pay_url");
            EventTracker.trackEvent("find_pay_url", mPageId);
        }

        // Runs before any bridge handling, so a processor that claims a URL also hides bridge URLs
        // from JsBridgeHandler.
        if (urlProcessor != null && baseWebView != null && urlProcessor.handle(baseWebView, url, requestCount)) {
            return true;
        }

        Message message = null;
        if (isBridgeDispatchUrl(url)) {
            // The message carries the WebView as obj and is sent at the end of the method.
            message = mBridgeHandler.obtainMessage(256, view);
        } else if (url.startsWith("migamecenter://private/setresult/SCENE_FETCHQUEUE&")) {
            // Whatever follows the prefix becomes the "url" string in the message data:
            // "...SCENE_FETCHQUEUE&abc" puts "abc".
            int messageLength = "migamecenter://private/setresult/SCENE_FETCHQUEUE&".length();
            message = mBridgeHandler.obtainMessage(257, view);
            message.getData().putString("url", url.substring(messageLength));
        } else if (url.startsWith("migamecenter://private/setresult/")) {
            // Any other setresult URL is consumed and neither loaded nor dispatched.
            return true;
        } else {
            // URLs kept in-app end here with true: an .apk URL goes to a view intent, the sign URL
            // below is dropped, and anything else is recorded in history and reloaded by hand so
            // that a Referer header can be added.
            if (!WebUtils.shouldOpenExternal(url)) {
                if (url.endsWith(".apk")) {
                    WebUtils.startViewIntent(view.getContext(), url);
                } else if (url.startsWith("https://m.mibi.mi.com/sts?sign=")) {
                    return true;
                } else {
                    recordAccessHistory(url);
                    // When RefererManager has a referer mapped for this URL, it is sent as the
                    // Referer header; otherwise the plain loadUrl is used.
                    String refer = RefererManager.getInstance().findMapping(url);
                    if (TextUtils.isEmpty(refer)) {
                        view.loadUrl(url);
                    } else {
                        Map<String, String> header = new HashMap<>();
                        header.put("Referer", refer);
                        view.loadUrl(url, header);
                    }
                }
                return true;
            } else {
                // Returning false lets the WebView load URLs under this host prefix itself instead
                // of sending them to another app.
                if (url.startsWith("https://mclient.alipay.com/") && !url.endsWith(".apk")) {
                    return false;
                }

                try {
                    // The openurl scheme is rewritten before launching; URLs with other schemes go
                    // into the VIEW intent unchanged.
                    String tinyGameUrl = url.replace("migamecenter://openurl", "tinygamecenter://openurl");
                    Intent miuiIntent = new Intent(Intent.ACTION_VIEW);
                    miuiIntent.setData(Uri.parse(tinyGameUrl));
                    miuiIntent.putExtra("extra_title", " ");
                    LaunchUtils.startActivitySafe(view.getContext(), miuiIntent);
                    return true;
                } catch (Exception e) {
                    Log.w("", e);
                    // When the launch throws, third-party app URLs are still consumed so the
                    // WebView never tries to load them; other URLs fall back to the WebView.
                    if (WebUtils.isThirdPartyAppUrl(url)) {
                        return true;
                    } else {
                        return false;
                    }

                }
            }
        }
        // Reached only by the two bridge branches, which are the only ones that leave message
        // non-null.
        mBridgeHandler.sendMessage(message);
        return true;
    }

    /**
     * Chooses the landscape or portrait activity later used by play_video_ad.
     */
    public void markOrientation(boolean isLand) {
        mIsLand = isLand;
    }

    /**
     * Reads param.gameName and param.gameIcon and starts a thumbnail load on the secondary
     * executor; no reply is sent to the page.
     */
    public void set_data_to_native(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null) {
            return;
        }
        JSONObject params = jsonObject.optJSONObject("param");
        if (params == null) {
            return;
        }
        String gameName = params.optString("gameName");
        String gameIcon = params.optString("gameIcon");
        if (gameIcon.startsWith("//")) {
            gameIcon = "http:" + gameIcon;
        }
        AsyncTaskRunner.executeOnSecondarySafely(new ThumbnailLoader(gameIcon), new Void[0]);
        Logger.info("set_data_to_native", gameName + "===" + gameIcon);
    }

    /**
     * A rapid repeat click is dropped without a callback. Otherwise the page always gets a
     * callback whose msg is "success", or "fail" when getString or playVideo throws.
     */
    public void video_play(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null || !jsonObject.has("url") || ScreenUtils.isRapidClick()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            String url = jsonObject.getString("url");
            String title = jsonObject.optString("title");

            Context context = webView.getContext();

            GameCenterUtil.playVideo(context, url, title);
            json.put("msg", "success");
        } catch (Exception e) {
            Log.w("", e);
            try {
                json.put("msg", "fail");
            } catch (JSONException e2) {
                Log.w("", e2);
            }
        }

        // Callback shape used across the bridge: __msg_type "callback", __callback_id holding the
        // page's eventCookie, and __params holding the result object.
        JSONObject message = new JSONObject();
        try {
            message.put("__msg_type", "callback");
            message.put("__callback_id", eventCookie);
            message.put("__params", json);
        } catch (JSONException e) {
            Log.w("", e);
        }
        WebUtils.sendMessageToClient(webView, message.toString());
    }
    
    /**
     * Builds ShareInfo from the whole request object and shows the share dialog; contexts that are
     * not Activities are skipped, and no callback is sent.
     */
    public void share(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null || ScreenUtils.isRapidClick()) {
            return;
        }
        ShareInfo shareInfo = null;
        Context context = webView.getContext();
        if(!(webView.getContext() instanceof Activity)) {
            return;
        }
        shareInfo = new ShareInfo(jsonObject);
        PrivacyDialogs.showShareDialog((Activity) context, shareInfo, mPageId);
    }

    /**
     * An empty or missing "txt" leaves the clipboard unchanged, yet the page still gets its
     * callback.
     */
    public void copy(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null || ScreenUtils.isRapidClick()) {
            return;
        }
        String txt = jsonObject.optString("txt");
        if (!TextUtils.isEmpty(txt)) {
            ClipboardManager cmb = (ClipboardManager) AppContext.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(txt);
        }
        // The callback carries no __params, so the page learns only that the call finished, not
        // whether anything was copied.
        JSONObject message = new JSONObject();
        try {
            message.put("__msg_type", "callback");
            message.put("__callback_id", eventCookie);
        } catch (JSONException e) {
            Logger.info(e);
        }
        WebUtils.sendMessageToClient(webView, message.toString());
    }
    
    /**
     * Casts the context to Activity and passes the callback id to PhotoTypeActivity as
     * "webview_callback_id"; no callback is sent from here.
     */
    public void upload_img(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null || ScreenUtils.isRapidClick()) {
            return;
        }
        Activity activity = (Activity) webView.getContext();
        Intent intent = new Intent(activity, PhotoTypeActivity.class);
        intent.putExtra("webview_callback_id", eventCookie);
        LaunchUtils.startActivitySafe(activity, intent);
    }

    /**
     * Hook run by client_loading_over; it does nothing here, so subclasses override it to react to
     * the page's own loading-finished signal.
     */
    protected void pageLoadingFinish() {
        // NOP.
    };

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String url) {
        if (baseWebView != null) {
            baseWebView.clearContent();
            baseWebView.showEmptyView(url);
        }

    };

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.info("error=" + error);
        if (handler != null) {
            handler.cancel();
        }
        if (baseWebView != null) {
            baseWebView.showEmptyView(null);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        requestCount++;
        Logger.debug(TAG, "loading url=" + url);
        if (!TextUtils.isEmpty(url)) {
            try {
                // Checks run on the decoded form, so a percent-encoded URL is matched the same as
                // its plain text.
                url = URLDecoder.decode(url, "UTF-8");
                if (WebUtils.shouldInterceptUrl(url)) {
                    // 只允许指定域名注入jsbridge
                    if (WebUtils.isUrlAllowed(url)) {
                        Logger.debug(TAG, "注入JS:file:///android_asset/js/jsBridge-mix.js");
                        // The URL starts with LOCAL_ASSET_PATH, so the script request returns to
                        // shouldInterceptRequest and is served from assets rather than fetched
                        // from the network.
                        webViewLoadJs(view, "**WXAILXAIMOMIinjection**file:///android_asset/js/jsBridge-mix.js", 0);
                    } else {
                        Logger.debug(TAG, "无须注入 Jsbridget");
                    }

                }
            } catch (Throwable e) {
                Log.w("", e);
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse webResourceResponse = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Needs setMainPage and setCachePackage both to have been called; with only one of
            // them the cache is skipped.
            if (mIsMainPage && mCachePkg != null) {
                InputStream cache = this.mCachePkg.getCacheStream(url);
                if(cache != null) {
                    H5CachePackage.CacheEntry entry = mCachePkg.getCacheEntry(url);
                    if(entry != null) {
                        // A response is built only when both the stream and its entry exist, since
                        // the entry supplies the MIME type and encoding; otherwise the request
                        // falls through.
                        webResourceResponse = new WebResourceResponse(entry.getMimeType(), entry.getEncoding(), cache);
                    }
                }
            }
        }
        if (null != webResourceResponse) {
            return webResourceResponse;
        } else {
            webResourceResponse = super.shouldInterceptRequest(view, url);
        }

        if (url != null && url.contains(INJECTION_TOKEN)) {

            // Example: a URL ending in LOCAL_ASSET_PATH + "js/jsBridge-mix.js" opens the asset
            // path "js/jsBridge-mix.js".
            if (url.contains(LOCAL_ASSET_PATH)) {// 注入的本地js，从assets中读取
                String localAssetPath = url.substring(url.indexOf(LOCAL_ASSET_PATH) + LOCAL_ASSET_PATH.length(),
                        url.length());
                Logger.debug("BaseWebViewClient", "assetPath=" + localAssetPath);
                try {
                    InputStream inputStream = view.getContext().getAssets().open(localAssetPath);
                    // A missing asset is logged and the default response from super is returned.
                    webResourceResponse = new WebResourceResponse("application/javascript", "UTF8",
                            inputStream);
                } catch (Exception e) {
                    Log.w("", e);
                }
            }
        }
        return webResourceResponse;
    }

    /**
     * Answers only requests whose type is "base"; other types get no callback. The reply's
     * __params.imei holds DeviceInfo.imeiMd5.
     */
    public void get_basedata_by_type(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null) {
            return;
        }
        String type = jsonObject.optString("type");
        if (!"base".equals(type)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("__msg_type", "callback");
            json.put("__callback_id", eventCookie);
            JSONObject params = new JSONObject();
            json.put("__params", params);
            params.put("imei", DeviceInfo.imeiMd5);
        } catch (Exception e) {
            Log.w("", e);
        }
        WebUtils.sendMessageToClient(webView, json.toString());
    }

    public void get_session_data(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null) {
            return;
        }
        // EnvInfoTask runs on the primary executor and gets the callback id, so any reply is sent
        // from that task.
        AsyncTaskRunner.executeOnPrimarySafely(new WebUtils.EnvInfoTask(webView, eventCookie), new Void[0]);
    }

    /**
     * The key becomes part of the event id: key "back" sends "sys:back" to baseWebView's WebView.
     */
    public void keyEvent(WebView webView, String key) {
        if (webView == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("__msg_type", "event");
            json.put("__event_id", "sys:" + key);
        } catch (Exception e) {
            // ignore
        }
        WebUtils.sendMessageToClient(this.baseWebView.getWebView(), json.toString());
    }

    /**
     * Dispatches on param.name: "network_status" replies through WebUtils.callbackNetworkStatus,
     * while "game_shortcut" starts a GameShortcutTask; other names get no reply.
     */
    public void get_native_notify(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null) {
            return;
        }
        JSONObject params = jsonObject.optJSONObject("param");
        if (params == null) {
            return;
        }
        String event = params.optString("name");
        if (TextUtils.equals(event, "network_status")) {
            WebUtils.callbackNetworkStatus(webView, eventCookie);
        } else if (TextUtils.equals(event, "game_shortcut")) {
            // The task gets the whole request object, not only the param object.
            new GameShortcutTask(webView, eventCookie, jsonObject).start();
        }
    }

    /**
     * Sends sys:refresh to baseWebView's WebView; the argument is only checked for null.
     */
    public void refresh(WebView webView) {
        if (webView == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("__msg_type", "event");
            json.put("__event_id", "sys:refresh");
        } catch (Exception e) {
            // ignore
        }
        WebUtils.sendMessageToClient(this.baseWebView.getWebView(), json.toString());
    }

    /**
     * Rapid repeats are dropped; otherwise PageViewTracker handles the callback id.
     */
    public void cache_data_by_native(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null) {
            return;
        }
        if (!ScreenUtils.isRapidClick()) {
            PageViewTracker.getInstance().onCacheData(webView, eventCookie);
        }
    }

    /**
     * Needs a param object; it builds a VideoAdInfo from it with the callback id and opens the
     * landscape or portrait player according to markOrientation, portrait by default.
     */
    public void play_video_ad(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null || ScreenUtils.isRapidClick()) {
            return;
        }
        JSONObject params = jsonObject.optJSONObject("param");
        if (params == null) {
            return;
        }
        Intent intent = null;
        VideoAdInfo videoPlayerInfo = new VideoAdInfo(params, eventCookie);
        if(mIsLand) {
            intent = new Intent(webView.getContext(), LandVideoActivity.class);
        } else {
            intent = new Intent(webView.getContext(), PortVideoActivity.class);
        }
        intent.putExtra("video_player_info", videoPlayerInfo);
        intent.putExtra("com.bradatro.h2mgc.rprt_from_app", mPage);
        intent.putExtra("page_id", mPageId);
        LaunchUtils.startActivitySafe(webView.getContext(), intent);
    }

    /**
     * Quits the bridge handler; call it when the page goes away so that no further bridge messages
     * are handled.
     */
    public void cancelEvent() {
        mBridgeHandler.quit();
    }

    /**
     * Opens any non-empty "url" through a VIEW intent; no callback is sent.
     */
    public void native_open_activity(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (jsonObject == null || webView == null || ScreenUtils.isRapidClick()) {
            return;
        }
        String url = jsonObject.optString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        LaunchUtils.startActivitySafe(webView.getContext(), intent);
    }

    /**
     * Applies only to a TinyWebView container and only while its current URL is not a pay URL; it
     * sets answerKeyBack to false.
     */
    public void notify_back_key(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null || this.baseWebView == null) {
            return;
        }
        if (this.baseWebView instanceof TinyWebView) {
            String currentUrl = ((TinyWebView) this.baseWebView).currentUrl;
            if(WebUtils.isAlipayPayUrl(currentUrl)) {  
                return;
            }
            ((TinyWebView) this.baseWebView).setAnswerKeyBack(false);
        }
    }

    /**
     * Counterpart of notify_back_key: it sets answerKeyBack back to true on a TinyWebView
     * container.
     */
    public void close_back_key(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null || this.baseWebView == null) {
            return;
        }
        if (this.baseWebView instanceof TinyWebView) {
            ((TinyWebView) this.baseWebView).setAnswerKeyBack(true);
        }
    }
    
    public void setPageId(String pageId) {
        mPageId = pageId;
    }
    
    /**
     * Sets all three reporting fields at once; setPageId changes only the page id.
     */
    public void setPage(String from, String page, String pageId) {
        mFrom = from;
        mPage = page;
        mPageId = pageId;
    }
    
    public void setChannel(String channel){
        mChannel = channel;
    }

    /**
     * One-way switch: once set, shouldInterceptRequest tries the cache package for every request.
     */
    public void setMainPage() {
        mIsMainPage = true;
    }

    /**
     * Fallback order: the page's recorded history when event.canHandle() is true, then the
     * WebView's own back stack, and finally finishing the hosting Activity. When canHandle() is
     * false it goes straight to finishing.
     */
    public void web_go_back(WebView webView, String eventId, String eventCookie, JSONObject jsonObject){
        if(webView == null){
            return;
        }
        if(event.canHandle()){//获取网页提供的上一页地址
            String url = gobackHistory();
            if(!TextUtils.isEmpty(url)){
                baseWebView.loadUrl(url);
                return;
            }else{
                if(webView.canGoBack()){//获取网页提供的上一页地址失败，使用Webview内部堆栈跳转
                    webView.goBack();
                    return;
                }
            }
        }
        
        //都失败了，关闭当前页面
        Context context = webView.getContext();
        // With a context that is not an Activity, nothing happens at all.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
        }
        
    }
    
    /**
     * Dispatches on the "method" string, with "param" as its argument; unknown methods are
     * silently ignored, and only is_restrict_imei replies directly.
     */
    public void client_method_execute(WebView webView, String eventId, String eventCookie, JSONObject jsonObject){
        if(webView == null || jsonObject == null || ScreenUtils.isRapidClick()){
            return;
        }
        Logger.info("client_method_execute", "parmas=" + jsonObject.toString());
        String method = jsonObject.optString("method");
        JSONObject param = jsonObject.optJSONObject("param");
        // These two methods are only logged.
        if(TextUtils.equals(method, "dimming_by_screen")
                || TextUtils.equals(method, "open_directory")){
            
            Logger.debug("BaseWebViewClient", method);
            
        }else if(TextUtils.equals(method, "h5_pay")){
            Logger.debug("BaseWebViewClient", "h5Pay");
            String type = null;
            if(param != null){
                type = param.optString("type");
            }
            // Type "charge" goes to RechargeHandler; any other type, including a missing param,
            // goes to PayHandler with the possibly null param.
            if(!TextUtils.isEmpty(type) && TextUtils.equals("charge", type)){
                RechargeHandler rechargeHandler = new RechargeHandler(webView, param, eventCookie, mPageId); // the page's callback id, then the game
                rechargeHandler.startRecharge(mChannel);
                
            }else{
                PayHandler payHander = new PayHandler(webView , mPageId, eventCookie);
                payHander.startPayWithInfo(param, mChannel);
            }
        }else if(TextUtils.equals(method, "back_to_native")){
            Context context = webView.getContext();
            
            // Home and game activities have their own back handling; any other Activity is
            // finished.
            if(context instanceof TinyHomeWebKitActivity){
                ((TinyHomeWebKitActivity)context).handleBackPress();
            }else if(context instanceof TinyGameWebKitActivity){
                ((TinyGameWebKitActivity)context).backToHome();
            } else {
                if(context instanceof Activity){
                    ((Activity)context).finish();
                }
            }
        }else if(TextUtils.equals(method,"hook_pay")){
            // An empty routeUrl returns here, which also guarantees that param is non-null for the
            // optInt calls below.
            String url = param == null ? null : param.optString("routeUrl"); // no param: nothing to open
            if(TextUtils.isEmpty(url)){
                return;
            }
            // The trusted-page check applies only to a TinyWebView container; any other container
            // skips it.
            if(baseWebView != null && baseWebView instanceof TinyWebView){
                String cPageUrl = ((TinyWebView)baseWebView).currentUrl;
                if(TextUtils.isEmpty(cPageUrl)){
                    return;
                }
                /*
                 * h5pay的url，只允许配置的域名拉起
                 */
                if(!RefererManager.getInstance().isTrustedUrl(cPageUrl)){
                    return;
                }
            }
            /*
             * 参数 payWay:1-微信，2-支付宝   payUrlType:1-在webkit中打开  2-跳转微信/支付宝
             */
            int payWay = param.optInt("payWay");
            int payUrlType = param.optInt("payUrlType");
            Intent intent = null;
            if(payUrlType == 1){
                intent = new Intent();
                url = "tinygamecenter://openwebkit/" + url;
            }else if(payWay == 1){//微信支付
                if(payUrlType == 2 && WXApiManager.getInstance().isWxInstalled()){
                    intent = new Intent();
                }else{
                    return;
                }
            }else if(payWay == 2){//支付宝支付
                if(payUrlType == 2 && PackageUtils.isInstalled("com.eg.android.AlipayGphone")){
                    intent = new Intent();
                }else{
                    return;
                }
            }else{
                return;
            }
            
            // The intent has data but no action, so the URI alone decides what handles it.
            intent.setData(Uri.parse(url));
            LaunchUtils.startActivitySafe(webView.getContext(), intent);
        }else if(TextUtils.equals(method, "is_restrict_imei")){
            try {
                JSONObject callBackMessgae = new JSONObject();
                callBackMessgae.put("__msg_type", "callback");
                callBackMessgae.put("__callback_id", eventCookie);
                JSONObject result = new JSONObject();
                // Uses app.util.DeviceInfo, not the imported DeviceInfo, and returns the flag as
                // __params.isRestrictImei.
                boolean isRestrictImei = app.util.DeviceInfo.isImeiRestricted();
                result.put("isRestrictImei", isRestrictImei);
                callBackMessgae.put("__params", result);
                WebUtils.sendMessageToClient(webView, callBackMessgae.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
    }
    
    /**
     * EventBus keeps a reference to this client until unregisterEventBus is called, so calls must
     * be made in pairs.
     */
    public void registerEventBus(){
        EventBus.getDefault().register(this);
    }
    
    
    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Casts the context to Activity and builds an OpenGameInfo tagged with mPageId; dialogFlag
     * becomes goGame, and param supplies the service token and the isGame and isDetail flags. It
     * then requests permissions or opens the login page.
     */
    public void login_invalidate(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null || ScreenUtils.isRapidClick()) {
            return;
        }
        Activity activity = (Activity) webView.getContext();
        String serviceToken = null;
        OpenGameInfo game = new OpenGameInfo(jsonObject);
        game.pageId = mPageId;
        boolean goGame = jsonObject.optBoolean("dialogFlag", false);
        JSONObject param = jsonObject.optJSONObject("param");
        if (param != null) {
            serviceToken = param.optString("serviceToken");
            game.isGame = param.optBoolean("isGame", false);
            game.isDetail = param.optBoolean("isDetail", false);
        }
            // A permission request is considered only when the "dly_rqst_prmssn" config value
            // differs from the current app version, the SDK is at least M, and privacy has been
            // agreed.
            boolean needRequestPerm = !TextUtils.equals(
                    ConfigCache.getInstance().get("dly_rqst_prmssn"), AppInfo.getVersion())
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PrivacyActivity.isPrivacyAgreed();
            if (needRequestPerm) {
                PermissionSettingsHelper.RomType romType = PermissionSettingsHelper.getRomType();
                // On the singled-out ROM type, or when the DeviceInfo check holds, only
                // READ_PHONE_STATE must be granted; elsewhere both GET_ACCOUNTS and
                // READ_PHONE_STATE are needed, and missing either one triggers the request.
                if (PermissionSettingsHelper.RomType.EMUI != romType && !DeviceInfo.isMiuiAndroidO()) {
                    needRequestPerm = !(activity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
                            && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
                } else {
                    needRequestPerm = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
                }
            }
            // Both paths carry the same token, goGame flag and game info, either stored for after
            // the permission request or passed directly to the login page.
            if(needRequestPerm) {
                 requestPermission(webView, serviceToken, goGame, game);
            }else {
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.startLoginPage((Activity) webView.getContext(), mPage, mPageId, serviceToken, goGame, game);
            }
    }

    /**
     * Drops the "gnrt_account" config entry, saves asynchronously, then logs off with a callback
     * that holds the page's callback id.
     */
    public void logout_by_native(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null || ScreenUtils.isRapidClick()) {
            return;
        }
        ConfigCache.getInstance().remove("gnrt_account");
        ConfigCache.getInstance().saveAsync();
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logoff(new LogoffCallback(eventCookie));
    }

    /**
     * Only logs the request, and logs again with its fields when the callback id, type or param is
     * missing; no reply is sent.
     */
    public void native_request(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (webView == null || jsonObject == null || ScreenUtils.isRapidClick()) {
            return;
        }
        Logger.debug("BaseWebViewClient native_request:" + jsonObject);
        if (jsonObject != null) {
            String type = jsonObject.optString("type");
            JSONObject param = jsonObject.optJSONObject("param");
            if (webView == null || TextUtils.isEmpty(eventCookie) || TextUtils.isEmpty(type) || param == null) {
                Logger.info("BaseWebViewClient webView:" + webView + " type:"+ type + " callBackId:" + eventCookie + " param:" + param);
            }
        }
    }

    public void openInBrowser(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        // Uses a shorter rapid-click window (100L) than the other bridge calls, which use the
        // default.
        if (webView == null || jsonObject == null || ScreenUtils.isRapidClick(100L)) {
            return;
        }
        Context context = webView.getContext();
        String url = jsonObject.optString("url");
        if(!TextUtils.isEmpty(url)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            LaunchUtils.startActivitySafe(context, intent);
        } else {
            Logger.info("url is null");
        }
    }

    /**
     * A non-null processor gets the first look at every URL in shouldOverrideUrlLoading.
     */
    public void setUrlProcessor(UrlProcessor urlProcessor) {
        this.urlProcessor = urlProcessor;
    }

    /**
     * Lets the page signal that loading has finished, which runs the subclass's pageLoadingFinish
     * hook.
     */
    public void client_loading_over(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        pageLoadingFinish();
    }
    
    public void setCachePackage(H5CachePackage h5CachePackage){
        mCachePkg = h5CachePackage;
    }
    
    /**
     * Always replies with a callback whose __params hold msg and code; a missing param object or
     * goBackColorWhite flag throws JSONException, which is caught, and the reply is sent anyway.
     */
    public void change_navigation_bar(WebView webView, String eventId, String eventCookie, JSONObject jsonObject) {
        if (jsonObject == null || webView == null || ScreenUtils.isRapidClick()) {
            return;
        }
        JSONObject param = null;
        JSONObject callBackMessgae = new JSONObject();
        JSONObject result = new JSONObject();
        try {
            param= jsonObject.getJSONObject("param");
            boolean goBackColorWhite = param.getBoolean("goBackColorWhite");
            String title = jsonObject.optString("title");
            int bgColor = jsonObject.optInt("bgColor");
            try {
                result.put("msg", "fail");
                result.put("code", "-1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            try {
                result.put("msg", "fail");
                result.put("code", "-1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            callBackMessgae.put("__msg_type", "callback");
            callBackMessgae.put("__callback_id", eventCookie);
            callBackMessgae.put("__params", result);
        } catch (JSONException e) {
            Log.w("", e);
        }
        WebUtils.sendMessageToClient(webView, callBackMessgae.toString());
    }

    // 当前要进入的后台页面是否应该入栈
    public void history_not_records(WebView view, String eventId, String eventCookie, JSONObject jsonObject){
        // Drops the top entry (the page being left) so it won't be returned to; on an empty stack
        // nothing is popped, although "pop : null" is still logged.
        String tempUrl = mAccessHistory.isEmpty() ? null : mAccessHistory.peek(); // an empty stack has nothing to drop
        Logger.info(STACK_TAG, "pop : " + tempUrl);
        if (tempUrl != null) mAccessHistory.pop();
        mCurrentNotRecord = true;//标识后台页面不需要入栈
        // Once set, the flag stays true, and it is what lets gobackHistory return stored URLs
        // instead of null.
        if(!mHasResetHistoryRecord) {
            mHasResetHistoryRecord = true;
        }
    }
    
    // 当前要进入的后台页面，从此禁止返回，点击返回键不能再返回
    public void history_jumpout_webview(WebView view, String eventId, String eventCookie, JSONObject jsonObject){

        // Blocks back navigation through hasHistory until the next recordAccessHistory call resets
        // the flag.
        Logger.info("history_jumpout_webview mCurrPageCanGoback = false");
        mCurrPageCanGoback = false;

        Logger.debug("BaseWebViewClient", "history_jumpout_webview");
    }
    
    /**
     * Written only by markOrientation and read by play_video_ad; false means portrait.
     */
    private boolean mIsLand = false;
}
