/*
 * Page event callbacks for a web view host. ChromeClient forwards progress, title, icon and JS
 * alert/confirm to it, and BackKeyListener asks canHandle before using history.
 */
package com.bradatro.h2mgc.webkit;

import android.graphics.Bitmap;

import com.miui.webkit_api.JsResult;
import com.miui.webkit_api.WebView;

public interface PageEventListener {
    boolean canHandle();
    void onProgressChanged(WebView view, int newProgress);
    void onReceivedTitle(WebView view, String title);
    void onReceivedIcon(WebView view, Bitmap favicon);
    boolean onJsAlert(WebView view, String url, String message, JsResult result);
    boolean onJsConfirm(WebView view, String url, String message, JsResult result);
    void onPageStarted(WebView view, String url, Bitmap favicon);
    void onPageFinished(WebView view, String url);
}
