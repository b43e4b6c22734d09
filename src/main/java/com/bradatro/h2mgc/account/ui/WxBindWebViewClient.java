package com.bradatro.h2mgc.account.ui;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.utils.AuthenticatorUtil;

/**
 * Watches the WeChat web login and bind page. The page ends the bind by opening a URL that
 * carries "userId" and "serviceToken": the account is stored, the bind counts as done and the
 * login goes on with the service token fetch. A URL carrying "cancel" closes the page.
 */
class WxBindWebViewClient extends WebViewClient {
    final WxWebLoginBindActivity activity;

    WxBindWebViewClient(WxWebLoginBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (!uri.isHierarchical()) {
            return false;
        }
        String userId = uri.getQueryParameter("userId");
        String serviceToken = uri.getQueryParameter("serviceToken");
        if (userId != null && serviceToken != null) {
            activity.actionSucceeded = true;
            ClickReporter.reportClick(activity.reportFrom, activity.getPageName(), "login_by_wx_redirect_bind_succ");
            AccountInfo.a_2 builder = new AccountInfo.a_2();
            builder.k(userId);
            builder.c(serviceToken);
            AuthenticatorUtil.addOrUpdateAccountManager(activity, builder.a());
            activity.showLoading();
            LoginManager.getInstance().fetchServiceToken(activity, activity, activity.visitorServiceToken);
            return true;
        }
        if (uri.getQueryParameter("cancel") != null) {
            activity.closePage();
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        GameCenterUtil.showToastById(R.string.err_network_exception, Toast.LENGTH_SHORT);
    }
}
