/*
 * Decides what the back key does in a TinyWebView. When host.answerKeyBack is set, the key goes
 * back through history, and only if the listener's canHandle allows it. Otherwise the key is
 * reported to the host as a "back" event.
 */
package com.bradatro.h2mgc.webkit;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import app.base.util.log.Logger;

class BackKeyListener implements View.OnKeyListener {
    final TinyWebView host;

    BackKeyListener(TinyWebView tinyWebView) {
        this.host = tinyWebView;
    }

    /**
     * Only the ACTION_DOWN of the back key is acted on. The matching up event and every other key
     * return false and pass on.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            if (host.answerKeyBack) {
                Logger.error("XXX", "view on key down back");
                boolean hasCustomBack = false;
                Logger.error("goback");
                // The client's own history URL is tried before the web view's history. Returning
                // false when neither exists lets the back key reach the rest of the app.
                if (this.host.listener.canHandle()) {
                    String url = this.host.webViewClient.gobackHistory();
                    Logger.error("goback url=" + url);
                    if (!TextUtils.isEmpty(url)) {
                        this.host.loadUrl(url);
                        hasCustomBack = true;
                    } else if (this.host.webView.canGoBack()) {
                        this.host.webView.goBack();
                        hasCustomBack = true;
                    }
                }
                if (!hasCustomBack) {
                    return false;
                }
                return true;
            }
            // With answerKeyBack off, the press is handed to the host as a "back" key event and
            // consumed.
            Logger.error("KeyBack isAnswerKeyBack=false");
            this.host.onKeyEvent("back");
            return true;
        }
        return false;
    }
}
