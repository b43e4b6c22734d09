/*
 * Bridges the platform WebViewClient callbacks to a library WebViewClient. Each platform callback
 * is forwarded to the client, with the library WebView in place of the platform view, and platform
 * request, error, handler and response objects are wrapped in adapter classes; nulls are passed on
 * as null. Running the other way, the inner WebViewClientListener is installed into the client at
 * construction. It lets the client reach the platform default behaviour by unwrapping the adapters
 * again and calling this adapter's superclass methods. Calls therefore flow platform to adapter to
 * client and, when the client asks for defaults, back through the listener to the platform base
 * class.
 */
package com.miui.webkit_api.adapter;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.miui.webkit_api.WebView;
import com.miui.webkit_api.internal.WebViewClientDelegate;

import java.lang.reflect.Method;

class WebViewClientAdapter extends WebViewClient {

    /**
     * The library WebView handed to every client callback; the platform view argument of each
     * override is ignored.
     */
    private com.miui.webkit_api.WebView webView;

    /**
     * The library client that receives all callbacks; each override dereferences it without a null
     * check.
     */
    private com.miui.webkit_api.WebViewClient client;

    WebViewClientAdapter(com.miui.webkit_api.WebView webView, com.miui.webkit_api.WebViewClient client) {
        this.webView = webView;
        this.client = client;
        if (this.client != null) {
            // Hands the platform default behaviour to the client through its non-public hook method
            try {
                Class<?>[] paramClasses = {WebViewClientDelegate.class};
                // getDeclaredMethod searches only the library WebViewClient class itself, using
                // the name "a" and a single WebViewClientDelegate parameter, and setAccessible
                // lets a non-public method be invoked. Any exception from lookup, access or the
                // call is swallowed, so construction always completes, but the client then never
                // receives the listener.
                Method method = com.miui.webkit_api.WebViewClient.class.getDeclaredMethod("a", paramClasses);
                method.setAccessible(true);
                method.invoke(this.client, new WebViewClientListener());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
        client.doUpdateVisitedHistory(webView, url, isReload);
    }

    @Override
    public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
        client.onFormResubmission(webView, dontResend, resend);
    }

    @Override
    public void onLoadResource(android.webkit.WebView view, String url) {
        client.onLoadResource(webView, url);
    }

    @Override
    public void onPageCommitVisible(android.webkit.WebView view, String url) {
        client.onPageCommitVisible(webView, url);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        client.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        client.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onReceivedClientCertRequest(android.webkit.WebView view, ClientCertRequest request) {
        // A null platform request stays null rather than becoming an adapter around null.
        com.miui.webkit_api.ClientCertRequest cRequest = null;
        if (request != null) {
            cRequest = new ClientCertRequestAdapter(request);
        }
        client.onReceivedClientCertRequest(webView, cRequest);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        client.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
        // Request and error are wrapped independently, so either can reach the client as null
        // while the other is present.
        com.miui.webkit_api.WebResourceRequest cRequest = null;
        com.miui.webkit_api.WebResourceError cError = null;
        if (request != null) {
            cRequest = new WebResourceRequestAdapter(request);
        }
        if (error != null) {
            cError = new WebResourceErrorAdapter(error);
        }
        client.onReceivedError(webView, cRequest, cError);
    }

    @Override
    public void onReceivedHttpAuthRequest(
            android.webkit.WebView view, HttpAuthHandler handler, String host, String realm) {
        com.miui.webkit_api.HttpAuthHandler cHandler = null;
        if (handler != null) {
            cHandler = new HttpAuthHandlerAdapter(handler);
        }
        client.onReceivedHttpAuthRequest(webView, cHandler, host, realm);
    }

    @Override
    public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        com.miui.webkit_api.WebResourceRequest cRequest = null;
        com.miui.webkit_api.WebResourceResponse cResponse = null;
        if (request != null) {
            cRequest = new WebResourceRequestAdapter(request);
        }
        if (errorResponse != null) {
            // The response gets two layers: a ResourceResponseAdapter around the platform
            // response, inside a library WebResourceResponse, matching what the client API
            // expects.
            cResponse = new com.miui.webkit_api.WebResourceResponse(new ResourceResponseAdapter(errorResponse));
        }
        client.onReceivedHttpError(webView, cRequest, cResponse);
    }

    @Override
    public void onReceivedLoginRequest(
            android.webkit.WebView view, String realm, String account, String args) {
        client.onReceivedLoginRequest(webView, realm, account, args);
    }

    @Override
    public void onReceivedSslError(
            android.webkit.WebView view, SslErrorHandler handler, SslError error) {
        com.miui.webkit_api.SslErrorHandler cHandler = null;
        if (handler != null) {
            cHandler = new SslErrorHandlerAdapter(handler);
        }
        // Only the handler is wrapped; the SslError is passed as the platform type, because the
        // library callback takes it directly.
        client.onReceivedSslError(webView, cHandler, error);
    }

    @Override
    public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
        client.onScaleChanged(webView, oldScale, newScale);
    }

    @Override
    public void onTooManyRedirects(android.webkit.WebView view, Message cancelMsg, Message continueMsg) {
        client.onTooManyRedirects(webView, cancelMsg, continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(android.webkit.WebView view, KeyEvent event) {
        client.onUnhandledKeyEvent(webView, event);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
        com.miui.webkit_api.WebResourceRequest cRequest = null;
        if (request != null) {
            cRequest = new WebResourceRequestAdapter(request);
        }
        com.miui.webkit_api.WebResourceResponse cResponse = client.shouldInterceptRequest(webView, cRequest);
        // getObject must return a platform WebResourceResponse, or the cast throws
        // ClassCastException. A null from the client yields null, which tells the platform to load
        // the resource normally.
        return cResponse == null ? null : (WebResourceResponse)cResponse.getObject();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        com.miui.webkit_api.WebResourceResponse cResponse = client.shouldInterceptRequest(webView, url);
        // The URL-only variant unwraps the client's response the same way as the request-based
        // overload above.
        return cResponse == null ? null : (WebResourceResponse)cResponse.getObject();
    }

    @Override
    public boolean shouldOverrideKeyEvent(android.webkit.WebView view, KeyEvent event) {
        return client.shouldOverrideKeyEvent(webView, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
        com.miui.webkit_api.WebResourceRequest cRequest = null;
        if (request != null) {
            cRequest = new WebResourceRequestAdapter(request);
        }
        // The client's boolean is returned unchanged; true stops the platform from loading the URL
        // itself.
        return client.shouldOverrideUrlLoading(webView, cRequest);
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return client.shouldOverrideUrlLoading(webView, url);
    }

    /**
     * It is an inner class so it can call WebViewClientAdapter.super. That reaches the platform
     * defaults directly and skips this adapter's overrides, which would forward back to the client
     * and recurse whenever the client asked for the default.
     */
    class WebViewClientListener implements WebViewClientDelegate {

        @Override
        public void onTooManyRedirects(WebView webView, Message cancelMsg, Message continueMsg) {
            // getView() must return a platform android.webkit.WebView for the cast to succeed;
            // every listener method relies on this.
            WebViewClientAdapter.super.onTooManyRedirects((android.webkit.WebView) webView.getView(), cancelMsg, continueMsg);
        }

        @Override
        public void onReceivedError(WebView webView, com.miui.webkit_api.WebResourceRequest request, com.miui.webkit_api.WebResourceError error) {
            WebResourceRequest cRequest = null;
            WebResourceError cError = null;
            if (request != null) {
                // The library request must be a WebResourceRequestAdapter, such as one this
                // adapter created; any other implementation throws ClassCastException here. The
                // handler and error casts below follow the same rule.
                cRequest = ((WebResourceRequestAdapter) request).getDelegate();
            }
            if (error != null) {
                cError = ((WebResourceErrorAdapter) error).getDelegate();
            }
            WebViewClientAdapter.super.onReceivedError((android.webkit.WebView) webView.getView(), cRequest, cError);
        }

        @Override
        public void onReceivedHttpError(WebView webView, com.miui.webkit_api.WebResourceRequest request, com.miui.webkit_api.WebResourceResponse errorResponse) {
            WebResourceRequest cRequest = null;
            WebResourceResponse cResponse = null;
            if (request != null) {
                cRequest = ((WebResourceRequestAdapter) request).getDelegate();
            }
            if (errorResponse != null) {
                // The platform response is recovered with getObject, mirroring how the forward
                // path wrapped it.
                cResponse = (WebResourceResponse)errorResponse.getObject();
            }
            WebViewClientAdapter.super.onReceivedHttpError((android.webkit.WebView) webView.getView(), cRequest, cResponse);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView webView, com.miui.webkit_api.HttpAuthHandler handler, String host, String realm) {
            HttpAuthHandler cHandler = null;
            if (handler != null) {
                cHandler = ((HttpAuthHandlerAdapter) handler).getDelegate();
            }
            WebViewClientAdapter.super.onReceivedHttpAuthRequest((android.webkit.WebView) webView.getView(), cHandler, host, realm);
        }

        @Override
        public void onScaleChanged(WebView webView, float oldScale, float newScale) {
            WebViewClientAdapter.super.onScaleChanged((android.webkit.WebView) webView.getView(), oldScale, newScale);
        }

        @Override
        public void onReceivedClientCertRequest(WebView webView, com.miui.webkit_api.ClientCertRequest request) {
            ClientCertRequest cRequest = null;
            if (request != null) {
                cRequest = ((ClientCertRequestAdapter) request).getDelegate();
            }
            WebViewClientAdapter.super.onReceivedClientCertRequest((android.webkit.WebView) webView.getView(), cRequest);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            WebViewClientAdapter.super.onReceivedError((android.webkit.WebView) webView.getView(), errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            WebViewClientAdapter.super.onPageStarted((android.webkit.WebView) webView.getView(), url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView webView, com.miui.webkit_api.SslErrorHandler handler, SslError error) {
            android.webkit.SslErrorHandler cHandler = null;
            if (handler != null) {
                cHandler = ((SslErrorHandlerAdapter) handler).getDelegate();
            }
            WebViewClientAdapter.super.onReceivedSslError((android.webkit.WebView) webView.getView(), cHandler, error);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            WebViewClientAdapter.super.doUpdateVisitedHistory((android.webkit.WebView) view.getView(), url, isReload);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            WebViewClientAdapter.super.onReceivedLoginRequest((android.webkit.WebView) view.getView(), realm, account, args);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, com.miui.webkit_api.WebResourceRequest request) {
            WebResourceRequest cRequest = null;
            if (request != null) {
                cRequest = ((WebResourceRequestAdapter) request).getDelegate();
            }
            // The platform default's decision is returned unchanged to the client.
            return WebViewClientAdapter.super.shouldOverrideUrlLoading((android.webkit.WebView) webView.getView(), cRequest);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent event) {
            return WebViewClientAdapter.super.shouldOverrideKeyEvent((android.webkit.WebView) webView.getView(), event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return WebViewClientAdapter.super.shouldOverrideUrlLoading((android.webkit.WebView) webView.getView(), url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            WebViewClientAdapter.super.onPageFinished((android.webkit.WebView) webView.getView(), url);
        }

        @Override
        public void onFormResubmission(WebView webView, Message dontResend, Message resend) {
            WebViewClientAdapter.super.onFormResubmission((android.webkit.WebView) webView.getView(), dontResend, resend);
        }

        @Override
        public void onUnhandledKeyEvent(WebView webView, KeyEvent event) {
            WebViewClientAdapter.super.onUnhandledKeyEvent((android.webkit.WebView) webView.getView(), event);
        }

        @Override
        public com.miui.webkit_api.WebResourceResponse shouldInterceptRequest(WebView webView, com.miui.webkit_api.WebResourceRequest request) {
            WebResourceRequest cRequest = null;
            if (request != null) {
                cRequest = ((WebResourceRequestAdapter) request).getDelegate();
            }
            WebResourceResponse cResponse = WebViewClientAdapter.super.shouldInterceptRequest((android.webkit.WebView) webView.getView(), cRequest);
            // The platform default response is wrapped in the same two layers used on the forward
            // path, so the client always gets a library WebResourceResponse or null.
            return cResponse == null ? null : new com.miui.webkit_api.WebResourceResponse(new ResourceResponseAdapter(cResponse));
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            WebViewClientAdapter.super.onLoadResource((android.webkit.WebView) webView.getView(), url);
        }

        @Override
        public void onPageCommitVisible(WebView webView, String url) {
            WebViewClientAdapter.super.onPageCommitVisible((android.webkit.WebView) webView.getView(), url);
        }

        @Override
        public com.miui.webkit_api.WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            WebResourceResponse cResponse = WebViewClientAdapter.super.shouldInterceptRequest((android.webkit.WebView) webView.getView(), url);
            // Same wrapping as the request-based variant, but for the URL-only callback.
            return cResponse == null ? null : new com.miui.webkit_api.WebResourceResponse(new ResourceResponseAdapter(cResponse));
        }
    }

}
