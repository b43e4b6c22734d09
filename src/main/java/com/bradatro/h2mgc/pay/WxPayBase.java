/*
 * Base for WeChat payment handlers tied to a WebView. The activity comes from the web view's
 * context, which must be an Activity, and both are held weakly. onWeChatChecked takes the result
 * of WeChatAvailabilityTask: a positive result starts PayManager's WeChat payment with payInfo and
 * this handler. Otherwise onPayFailed gets -3 and a dialog about WeChat being unavailable is
 * launched. payInfo is only read here, so it needs to be set before the check completes.
 */
package com.bradatro.h2mgc.pay;

import android.app.Activity;
import android.content.Intent;

import com.belsanex.pay.PayHandler;
import com.belsanex.pay.PayManager;
import com.belsanex.pay.model.PayOrder;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.miui.webkit_api.WebView;

import java.lang.ref.WeakReference;

public abstract class WxPayBase implements PayHandler {

    protected WeakReference<Activity> activityRef = null;
    protected WeakReference<WebView> webViewRef;
    protected PayOrder payInfo;
    protected String gameId;
    protected String callbackId;

    public WxPayBase(WebView webView, String gameId, String callbackId) {
        this.webViewRef = new WeakReference<>(webView);
        this.activityRef = new WeakReference<>((Activity) webView.getContext());
        this.gameId = gameId;
        this.callbackId = callbackId;
    }

    public void onWeChatChecked(boolean isWXInstalledAndSupport) {
        if (isWXInstalledAndSupport) {
            PayManager.getInstance().payByWeChat(this.activityRef.get(), this.payInfo, this);
        } else {
            onPayFailed(-3, "WeiXin is not installed.");
            Intent intent = new Intent(activityRef.get(), UnavailableWXDlg.class);
            LaunchUtils.startActivitySafe(this.activityRef.get(), intent);
        }
    }

    protected abstract void onPayFailed(int statusCode, String errMsg);


}
