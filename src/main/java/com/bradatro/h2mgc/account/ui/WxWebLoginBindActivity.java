/*
 * Shows a WX bind page in a WebView. onCreate reads the visitor token, the bind parameter and a
 * guest token from the intent. It builds a user agent from them, sets account-web cookies carrying
 * the bind parameter's two sns values, and loads snsBindUrl with the locale appended.
 * WxBindWebViewClient gets this activity and handles the page. Finishing without actionSucceeded
 * reports a cancel click.
 */
package com.bradatro.h2mgc.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.account.util.WebViewHelper;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.xiaomi.passport.snscorelib.SNSManager;
import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.snscorelib.internal.utils.SNSCookieManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WxWebLoginBindActivity extends BaseActivity {
    private SNSBindParameter bindParam;

    private WebView webView;

    /**
     * Created with the activity, so the page client can act on this screen.
     */
    WebViewClient webViewClient = new WxBindWebViewClient(this);

    @Override
    protected String getPageName() {
        return "wx_login_bind";
    }

    @Override
    public void finish() {
        super.finish();
        if(!actionSucceeded)
            ClickReporter.reportClick(reportFrom, getPageName(), "login_by_wx_redirect_bind_cancel");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closePage();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarVisible(true);

        String guestServiceToken = null;
        Intent intent = getIntent();
        if (intent != null) {
            visitorServiceToken = intent.getStringExtra("tiny_game_visitor_serivice_token");
            // True only for a non-empty token, so an empty extra counts as no visitor.
            hasVisitorToken = !TextUtils.isEmpty(visitorServiceToken);
            bindParam = intent.getParcelableExtra("sns_param");
            guestServiceToken = intent.getStringExtra("guest_seivice_token");
        }
        final FrameLayout containerFrameLayout = new FrameLayout(this);
        containerFrameLayout.setFitsSystemWindows(true);
        final FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new WebView(this);
        containerFrameLayout.addView(webView, frameLayoutParams);
        setContentView(containerFrameLayout);

        webView.setWebViewClient(webViewClient);
        WebSettings settings = webView.getSettings();
        final String userAgentString = SNSManager.getUserAgent(this);

        StringBuilder userAgentBuilder = new StringBuilder();
        userAgentBuilder.append(userAgentString);
        userAgentBuilder.append(" AndroidSnsSDK/").append("1.0");
        // For example, with a guest token the agent ends in " AndroidSnsSDK/1.0
        // visitorsServiceToken/" followed by the token. Without one it ends at "1.0".
        if (!TextUtils.isEmpty(guestServiceToken)) userAgentBuilder.append(" visitorsServiceToken/").append(guestServiceToken);

        webView.getSettings().setUserAgentString(userAgentBuilder.toString());
        settings.setJavaScriptEnabled(true);

        final Map<String, String> additionalHeaderMap = new HashMap<>();
        additionalHeaderMap.put("sns_token_ph", bindParam.sns_token_ph);
        additionalHeaderMap.put("sns_weixin_openId", bindParam.sns_weixin_openId);

        new WebViewHelper().attach(webView);
        // Cookies are set from the two sns values before the page loads, so the first request
        // already carries them.
        SNSCookieManager.setupCookiesForAccountWeb(webView, additionalHeaderMap);
        String locale = SNSManager.getLocaleString(Locale.getDefault());
        // "&_locale=" is appended directly, so snsBindUrl must already contain a query string.
        String localeUrl = bindParam.snsBindUrl + "&_locale=" + locale;
        webView.loadUrl(localeUrl);
    }
}
