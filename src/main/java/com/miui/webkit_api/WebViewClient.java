/*
 * Forms the base class apps extend to watch and steer page loads. The delegate installed through
 * the package-private a supplies the default for every callback here. A subclass that overrides a
 * callback replaces that default and must call super to keep it.
 */
package com.miui.webkit_api;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;

import com.miui.webkit_api.internal.WebViewClientDelegate;

/**
 * Callbacks of a page load. The implementation hands over its default behaviour through a(); each
 * callback not overridden does what that default does, or nothing if none was handed over.
 */
public class WebViewClient {

    /**
     * Null until a is called; each method checks it first and falls back to false, null or doing
     * nothing.
     */
    private WebViewClientDelegate delegate;

    /**
     * Package-private, so only code in com.miui.webkit_api can install the delegate; a later call
     * replaces the earlier one.
     */
    void a(WebViewClientDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Without a delegate the && stops before the call and returns false, so the WebView loads the
     * URL itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return delegate != null && delegate.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Same false default as the String form; overriding one form leaves the other still forwarding
     * to the delegate.
     */
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return delegate != null && delegate.shouldOverrideUrlLoading(view, request);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        }
    }

    public void onPageFinished(WebView view, String url) {
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        }
    }

    public void onLoadResource(WebView view, String url) {
        if (delegate != null) {
            delegate.onLoadResource(view, url);
        }
    }

    public void onPageCommitVisible(WebView view, String url) {
        if (delegate != null) {
            delegate.onPageCommitVisible(view, url);
        }
    }

    /**
     * Null means no replacement response, so the resource loads normally; the delegate's own
     * result, null included, passes through.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return delegate == null ? null : delegate.shouldInterceptRequest(view, url);
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return delegate == null ? null : delegate.shouldInterceptRequest(view, request);
    }

    /**
     * The cancel and continue messages are handed on unsent; with no delegate, neither is sent
     * here.
     */
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (delegate != null) {
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    /**
     * The code-and-description form; the overload below receives the failed request and the error
     * as objects.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (delegate != null) {
            delegate.onReceivedError(view, request, error);
        }
    }

    /**
     * Reports an error status on a response that did arrive, unlike the onReceivedError forms.
     */
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (delegate != null) {
            delegate.onReceivedHttpError(view, request, errorResponse);
        }
    }

    /**
     * As with onTooManyRedirects, the answer is one of the two messages, and this class never
     * sends either itself.
     */
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (delegate != null) {
            delegate.onFormResubmission(view, dontResend, resend);
        }
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (delegate != null) {
            delegate.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    /**
     * Without a delegate the handler is left unanswered here; cancel is the only answer this API's
     * SslErrorHandler offers.
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (delegate != null) {
            delegate.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * The request is answered through proceed, ignore or cancel; with no delegate none of them is
     * called here.
     */
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (delegate != null) {
            delegate.onReceivedClientCertRequest(view, request);
        }
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (delegate != null) {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    /**
     * False lets the WebView handle the key itself; true keeps the key for the app.
     */
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return delegate != null && delegate.shouldOverrideKeyEvent(view, event);
    }

    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (delegate != null) {
            delegate.onUnhandledKeyEvent(view, event);
        }
    }

    /**
     * Both scales pass through unchanged, for example 1.0 and 1.5 after a zoom in.
     */
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (delegate != null) {
            delegate.onScaleChanged(view, oldScale, newScale);
        }
    }

    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (delegate != null) {
            delegate.onReceivedLoginRequest(view, realm, account, args);
        }
    }
}
