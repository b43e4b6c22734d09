/*
 * Declares one method per WebViewClient callback, each taking the library WebView plus that
 * callback's own arguments, so a client can run the implementation's default for any callback it
 * does not fully handle. Several callbacks come in two forms, a request-object form and an older
 * form taking a URL string or an error code with description; both forms are declared, and a
 * caller must pick the one matching the callback it is in. The boolean returns say whether a URL
 * load or key event was taken over, and shouldInterceptRequest returns a library
 * WebResourceResponse.
 */
package com.miui.webkit_api.internal;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;

import com.miui.webkit_api.ClientCertRequest;
import com.miui.webkit_api.HttpAuthHandler;
import com.miui.webkit_api.SslErrorHandler;
import com.miui.webkit_api.WebResourceError;
import com.miui.webkit_api.WebResourceRequest;
import com.miui.webkit_api.WebResourceResponse;
import com.miui.webkit_api.WebView;

/**
 * The implementation's default WebViewClient behaviour, handed to a com.miui.webkit_api.WebViewClient
 * so that its callbacks, when not overridden, do what the implementation does.
 */
public interface WebViewClientDelegate {
    void onTooManyRedirects(WebView webView, Message cancelMsg, Message continueMsg);
    /**
     * The request-and-error form of this callback; the other overload carries an int error code, a
     * description and the failing URL instead.
     */
    void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error);
    void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse);
    void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String host, String realm);
    void onScaleChanged(WebView webView, float oldScale, float newScale);
    void onReceivedClientCertRequest(WebView webView, ClientCertRequest request);
    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
    void onPageStarted(WebView webView, String url, Bitmap favicon);
    /**
     * This callback mixes types: the handler is the library's SslErrorHandler while the error is
     * the platform's android.net.http.SslError.
     */
    void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error);
    void doUpdateVisitedHistory(WebView view, String url, boolean isReload);
    void onReceivedLoginRequest(WebView view, String realm, String account, String args);
    /**
     * The request-object form; the string form below takes only the URL.
     */
    boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request);
    boolean shouldOverrideKeyEvent(WebView webView, KeyEvent event);
    boolean shouldOverrideUrlLoading(WebView webView, String url);
    void onPageFinished(WebView webView, String url);
    void onFormResubmission(WebView webView, Message dontResend, Message resend);
    void onUnhandledKeyEvent(WebView webView, KeyEvent event);
    /**
     * The request-object form; the last method takes the URL string instead.
     */
    WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request);
    void onLoadResource(WebView webView, String url);
    void onPageCommitVisible(WebView webView, String url);
    WebResourceResponse shouldInterceptRequest(WebView webView, String url);
}
