package com.xiaomi.passport.widget;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.net.http.HttpClient;

/**
 * Stand-in for the passport SDK's PassportHybridView, a WebView showing an account web page (find
 * password, login risk check). Plain: it loads the page through the h2mgc.server setting; when the
 * page ends by opening a URL that carries "userId" and "serviceToken" it calls onLoginEnd, when it
 * carries "relogin" it calls onNeedReLogin. Subclasses answer both.
 */
public class PassportHybridView extends WebView {

    public PassportHybridView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });
    }

    /** Answers true when the URL ended the flow. */
    boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!uri.isHierarchical()) {
            return false;
        }
        String userId = uri.getQueryParameter("userId");
        String serviceToken = uri.getQueryParameter("serviceToken");
        if (userId != null && serviceToken != null) {
            return onLoginEnd(userId, serviceToken);
        }
        if (uri.getQueryParameter("relogin") != null) {
            return onNeedReLogin();
        }
        return false;
    }

    @Override
    public void loadUrl(String url) {
        if (!handleUrl(url)) {
            super.loadUrl(HttpClient.resolveUrl(url));
        }
    }

    public boolean onLoginEnd(String userId, String serviceToken) {
        return false;
    }

    public boolean onNeedReLogin() {
        return false;
    }
}
