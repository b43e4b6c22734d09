/*
 * Checks that the com.miui.webkit_api layer forwards to a platform android.webkit.WebView. loadUrl
 * must reach the platform view. The platform client it installs must call the app's String-form
 * client methods, passing the wrapper view, in the order the platform calls them. The heard list
 * records those calls for one ordered comparison. A third test checks that a cookie set through
 * the layer's CookieManager, after a CookieSyncManager sync, can be read from the platform
 * CookieManager.
 */
package com.miui.webkit_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Filled by the client in call order, then compared as one string.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * A single stream instance, so assertSame can prove the platform response carries this very
     * object.
     */
    private final InputStream page = new ByteArrayInputStream("<html/>".getBytes());

    /** Overrides only the String forms, as the app's BaseWebViewClient does. */
    private final WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The view check appears as "true" in the expected string, which proves the client
            // received the wrapper, not the platform view.
            heard.add("override " + url + " " + (view instanceof WebView));
            // true tells the platform that the app handled the navigation.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            heard.add("finished " + url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Every URL gets the same page stream.
            return new WebResourceResponse("text/html", "UTF-8", page);
        }
    };

    /**
     * The client is set on the wrapper before the platform view is fetched. Its platform client is
     * what the tests call.
     */
    private android.webkit.WebView platformView(WebView webView) {
        webView.setWebViewClient(client);
        return (android.webkit.WebView) webView.getView();
    }

    @Test
    public void loadsUrlAndClientHearsPlatformCallbacks() {
        WebView webView = new WebView(context);
        android.webkit.WebView platform = platformView(webView);
        webView.loadUrl("https://games.example/home");
        assertEquals("https://games.example/home", shadowOf(platform).getLastLoadedUrl());

        android.webkit.WebViewClient platformClient = shadowOf(platform).getWebViewClient();
        // The platform client passes on the app client's true.
        assertTrue(platformClient.shouldOverrideUrlLoading(platform, "https://games.example/next"));
        platformClient.onPageFinished(platform, "https://games.example/home");
        assertEquals("[override https://games.example/next true, finished https://games.example/home]",
                heard.toString());
    }

    /** The request form is not overridden: it reaches the String form through the platform default. */
    @Test
    public void interceptedResponseReachesPlatform() {
        android.webkit.WebView platform = platformView(new WebView(context));
        // A proxy answers getUrl with a fixed URI. Every other method gets null.
        android.webkit.WebResourceRequest request = (android.webkit.WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{android.webkit.WebResourceRequest.class},
                (proxy, method, args) -> "getUrl".equals(method.getName()) ? Uri.parse("https://games.example/a.js") : null);

        android.webkit.WebResourceResponse response =
                shadowOf(platform).getWebViewClient().shouldInterceptRequest(platform, request);
        assertEquals("text/html", response.getMimeType());
        // The response must hold the client's own stream, so the platform default reached the
        // String form.
        assertSame(page, response.getData());
    }

    @Test
    public void cookieManagerAndSyncManagerKeepCookie() {
        // createInstance comes before getInstance.
        CookieSyncManager.createInstance(context);
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.setCookie("https://games.example/", "uuid=42");
        CookieSyncManager.getInstance().sync();
        // Read back through the platform CookieManager, so the value must have passed through the
        // layer.
        assertEquals("uuid=42", android.webkit.CookieManager.getInstance().getCookie("https://games.example/"));
    }
}
