/*
 * Hosts the web flow that binds a WX login to an account. The pending bind parameter and account
 * info live in static fields shared by every instance. setBindParameter must come first, because
 * setAccountInfo stores nothing without it. start opens the screen only when both values are set
 * and a logged-in account exists. onCreate passes the pair to SNSManager.snsBind with a WebView
 * and WxBindCallback, and onPause clears the pair once the screen finishes.
 */
package com.bradatro.h2mgc.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.account.util.WebViewHelper;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.snscorelib.SNSManager;
import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WxBindActivity extends BaseActivity {
    /**
     * Static, so it outlives any one screen until onPause clears it on finish.
     */
    private static AccountInfo pendingAccountInfo;
    private static SNSBindParameter pendingBindParam;
    private WebView webView;

    /**
     * Returns silently when either pending value is missing or no account is logged in.
     */
    public static void start(BaseActivity activity, final String fromApp) {
        if (pendingBindParam == null || pendingAccountInfo == null || LoginManager.getInstance().getAccountInfo()==null)
            return;

        final Intent intent = new Intent(activity, WxBindActivity.class);
        intent.putExtra("com.bradatro.h2mgc.rprt_from_app", fromApp);

        LaunchUtils.startActivitySafe(activity, intent);
    }

    /**
     * Ignored when no bind parameter is pending, so calling it before setBindParameter loses the
     * account info.
     */
    public static void setAccountInfo(AccountInfo accountInfo) {
        if (pendingBindParam != null) {
            pendingAccountInfo = accountInfo;
        }
    }

    public static void setBindParameter(SNSBindParameter bindParameter) {
        pendingBindParam = bindParameter;
    }

    @Override
    protected String getPageName() {
        return "wx_login_bind";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarVisible(true);

        final FrameLayout containerFrameLayout = new FrameLayout(this);
        containerFrameLayout.setFitsSystemWindows(true);
        final FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new WebView(this);
        containerFrameLayout.addView(webView, frameLayoutParams);
        setContentView(containerFrameLayout);

        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        final String userAgentString = SNSManager.getUserAgent(this);
        // The SNS SDK marker is appended to the user agent that SNSManager supplies.
        webView.getSettings().setUserAgentString(userAgentString + " AndroidSnsSDK/1.0");
        settings.setJavaScriptEnabled(true);

        final Map<String, String> additionalHeaderMap = new HashMap<>();
        additionalHeaderMap.put("sns_token_ph", pendingBindParam.sns_token_ph);
        additionalHeaderMap.put("sns_weixin_openId", pendingBindParam.sns_weixin_openId);

        new WebViewHelper().attach(webView);

        SNSManager.getLocaleString(Locale.getDefault());

        // snsBind runs the bind flow in this web view, and WxBindCallback gets its result.
        SNSManager.snsBind(pendingBindParam,pendingAccountInfo, webView, new WxBindCallback(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared once the screen finishes so a later start cannot reuse a consumed pair; a screen
        // recreated meanwhile still needs both values in onCreate.
        if (isFinishing()) {
            pendingBindParam = null;
            pendingAccountInfo  = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy runs.
        webView.destroy();
        super.onDestroy();
    }
}
