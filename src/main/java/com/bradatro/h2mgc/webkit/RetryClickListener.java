/*
 * Handles clicks on the empty view's retry button. Only when a network is available does it show
 * the WebView again and load the stored URL; an empty URL reloads the current page instead.
 */
package com.bradatro.h2mgc.webkit;

import android.view.View;

import app.util.AppContext;
import app.util.NetworkUtils;

class RetryClickListener implements View.OnClickListener {

    final WebViewContainer container;

    final String retryUrl;

    RetryClickListener(WebViewContainer container, String retryUrl) {
        this.container = container;
        this.retryUrl = retryUrl;
    }

    @Override
    public void onClick(View v) {
        // refresh webView
        if (NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
            container.showWebView();
            container.loadUrlOrReload(retryUrl);
        }
    }
}
