/*
 * Handles page lifecycle callbacks for a TinyWebView: it records currentUrl, shows and hides the
 * progress overlay, and turns load and SSL errors into the empty view. While the container is
 * attached, it also handles EventBus events on the main thread. Some events are sent back to the
 * page as JSON bridge messages, and others change the visitor tag in ConfigCache or re-sync
 * cookies. After a page finishes while currentUrl is an Alipay pay URL, a weak-referenced handler
 * fires three seconds later and may finish the hosting activity.
 */
package com.bradatro.h2mgc.webkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import app.util.AppInfo;
import app.net.http.ConfigCache;
import app.base.util.log.Logger;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.ui.PasswordLoginActivity;
import com.bradatro.h2mgc.event.CountedItem;
import com.bradatro.h2mgc.event.EmptyEvent;
import com.bradatro.h2mgc.event.EventPoster;
import com.bradatro.h2mgc.event.FlagEvent;
import com.bradatro.h2mgc.event.TaskEvent;
import com.bradatro.h2mgc.event.VideoPlayEvent;
import com.bradatro.h2mgc.ui.TinyHomeWebKitActivity;
import com.bradatro.h2mgc.util.ActivityUtils;
import com.bradatro.h2mgc.util.DisplayUtil;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.miui.webkit_api.SslErrorHandler;
import com.miui.webkit_api.WebView;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TinyWebViewClient extends BaseWebViewClient{

    private TinyWebView container;
    /**
     * Posts delayed messages after pay pages finish; see PageFinishHandler.
     */
    private PageFinishHandler finishHandler;

    public TinyWebViewClient(PageEventListener listener, TinyWebView container){
        super(listener, container);
        this.event = listener;
        this.container = container;
        this.finishHandler = new PageFinishHandler(this);
    }

    /**
     * True between onPageStarted and onPageFinished.
     */
    private boolean pageLoading;
    /**
     * When a finished page's URL equals this value, WebView history is cleared and the value reset
     * to null.
     */
    private String pendingHistoryClearUrl;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPoster.ResultEvent resultEvent) {
        if (null == resultEvent) return;
        if (resultEvent.getCode() == 3) {
            LoginManager.getInstance().switchToLocal();
            Context context = this.container.getContext();
            Intent intent = new Intent(context, PasswordLoginActivity.class);
            intent.putExtra("com.bradatro.h2mgc.rprt_from_app", this.mPage);
            intent.putExtra("tiny_game_visitor_serivice_token", resultEvent.getMessage());
            LaunchUtils.startActivitySafe(context, intent);
            if (context instanceof Activity) {
                // Devices with a notch open the login screen without animation; others slide it in
                // from the bottom.
                if (DisplayUtil.hasNotch()) {
                    ((Activity) context).overridePendingTransition(0, 0);
                } else {
                    ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, 0);
                }
            }
        } else if (resultEvent.getCode() == 2) {
            // Without the tag, TinyWebView.syncCookies writes account cookies again on the reload
            // below.
            ConfigCache.getInstance().remove("gnrt_account");
            ConfigCache.getInstance().saveAsync();
            if (baseWebView instanceof TinyWebView) {
                ((TinyWebView) baseWebView).reloadWithCookies();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPoster.MessageEvent msgEvent) {
        if (null == msgEvent) return;
        if (baseWebView instanceof TinyWebView) {
            if (msgEvent.getCode() == 2) {
                ((TinyWebView) baseWebView).refreshCookies();
                WebUtils.callbackWithRetCode(baseWebView.getWebView(), 0, msgEvent.message);
            } else {
                WebUtils.callbackWithRetCode(baseWebView.getWebView(), -1, msgEvent.message);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagEvent flagEvent) {
        if (flagEvent == null) {
            return;
        }
        // An enabled flag inside TinyHomeWebKitActivity is ignored; otherwise the page gets a
        // "sys:visitor" event and the visitor tag is stored.
        if (flagEvent.isEnabled() && (container.getContext() instanceof TinyHomeWebKitActivity)) {
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("__msg_type", "event");
            params.put("__event_id", "sys:visitor");
        } catch (Exception e) {

        }
        WebUtils.sendMessageToClient(baseWebView.getWebView(), params.toString());

        ConfigCache configCache = ConfigCache.getInstance();
        //设置标识
        configCache.put("gnrt_account", AppInfo.createAccountTag());
        //删除一些key
        configCache.remove("tg_service_token");
        configCache.remove("huyu_uuid");
        configCache.saveAsync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CountedItem counted) {
        if (null == counted) return;
        if (baseWebView instanceof TinyWebView) {
            // Forwards the item's name and count to the page through GameShortcutTask.
            GameShortcutTask.sendCallback(baseWebView.webView, counted.name, counted.count);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyEvent empty) {
        if (null == empty) return;
        if (baseWebView instanceof TinyWebView) {
            ((TinyWebView) baseWebView).syncTinyImei();
        }
    }

    /**
     * Sends
     * {"__msg_type":"callback","__callback_id":label,"__params":{"status":priority,"rid":timestamp}};
     * unlike the other handlers, it does not check the container type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaskEvent task) {
        if (null == task) return;

        try {
            JSONObject bridge = new JSONObject();
            bridge.put("__msg_type", "callback");
            bridge.put("__callback_id", task.label);
            JSONObject params = new JSONObject();
            params.put("status", task.priority);
            params.put("rid", task.timestamp);
            bridge.put("__params", params);
            WebUtils.sendMessageToClient(baseWebView.webView, bridge.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same callback envelope, with retCode and errMsg as params.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoPlayEvent playEvent) {
        if (null == playEvent) return;
        if (baseWebView instanceof TinyWebView) {
            try {
                JSONObject bridge = new JSONObject();
                bridge.put("__msg_type", "callback");
                bridge.put("__callback_id", playEvent.callbackId);
                JSONObject params = new JSONObject();
                params.put("retCode", playEvent.retCode);
                params.put("errMsg", playEvent.errMsg);
                bridge.put("__params", params);
                WebUtils.sendMessageToClient(baseWebView.webView, bridge.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        event.onPageFinished(view, url);
        pageLoading = false;
        if(TextUtils.equals(url,pendingHistoryClearUrl)){
            view.clearHistory();
            pendingHistoryClearUrl = null;
        }
        if(super.loadingControlNotFromServer(url)){
            container.progressView.setVisibility(View.GONE);
            container.progressView.stopLoading();
            Logger.debug("end pageLoading onPageFinished:"+url);
        }
        super.onPageFinished(view, url);
        if (WebUtils.isAlipayPayUrl(container.currentUrl)) {
            // Message 0 reaches PageFinishHandler after 3000 ms.
            finishHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        event.onPageStarted(view,url,favicon);
        pageLoading = true;
        container.currentUrl = url;

        container.progressView.setVisibility(View.VISIBLE);
        container.progressView.startLoading(false, true);
        Logger.debug("anim pageLoading");

        super.onPageStarted(view,url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        container.clearContent();
        container.showEmptyView(failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.debug("error="+error);
        if(handler!=null) {
            handler.cancel();
        } else {
            container.showEmptyView(null);
        }
    }

    @Override
    protected void pageLoadingFinish() {
        super.pageLoadingFinish();
        container.progressView.setVisibility(View.GONE);
        container.progressView.stopLoading();
        Logger.debug("end pageLoading client");
    }

    /**
     * Holds the client only weakly, so a pending delayed message does not keep the client alive.
     */
    private static class PageFinishHandler extends Handler {

        private WeakReference<TinyWebViewClient> owner;

        public PageFinishHandler(TinyWebViewClient client) {
            owner = new WeakReference<TinyWebViewClient>(client);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Nothing happens once the client or its container is gone.
            if (owner.get() == null || owner.get().container == null) {
                return;
            }
            TinyWebView container = owner.get().container;
            if (container.getContext() instanceof Activity) {
                Activity activity = (Activity) container.getContext();
                // The activity finishes when currentUrl is a WeChat pay URL, and also whenever it
                // is no longer the top activity.
                if (WebUtils.isWechatPayUrl(container.currentUrl)) {
                    activity.finish();
                }
                if (!ActivityUtils.isTopActivity(activity)) {
                    activity.finish();
                }
            }
        }
    };
}
