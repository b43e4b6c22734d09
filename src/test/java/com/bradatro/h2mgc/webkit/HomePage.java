package com.bradatro.h2mgc.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import app.net.http.ConfigCache;

import com.bradatro.h2mgc.ui.TinyHomeWebKitActivity;
import com.miui.webkit_api.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The running home screen, driven as its page drives it: bridge messages in, replies out. */
class HomePage {
    static final String REPLY = "javascript:JsBridge._handleMessageFromClient('";
    final ActivityController<TinyHomeWebKitActivity> controller;
    final TinyHomeWebKitActivity activity;
    final WebView webView;
    final android.webkit.WebView platform;

    HomePage() throws InterruptedException {
        this(null);
    }

    /** The home screen on its own page, or on url (its "web_kit" extra). */
    HomePage(String url) throws InterruptedException {
        ConfigCache.getInstance().put("prvcy_agree", "20240101");
        Intent intent = new Intent().putExtra("EXTRA_NO_SPLASH", true).putExtra("web_kit", url);
        controller = Robolectric.buildActivity(TinyHomeWebKitActivity.class, intent).setup();
        activity = controller.get();
        webView = ((WebActivity) activity).getWebViewContainer().getWebView();
        platform = (android.webkit.WebView) webView.getView();
        waitFor(() -> lastUrl() != null); // the home page is loaded
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens the start opened are not the tests' business
        }
    }

    /** Ends the screen, so its page client leaves the event bus. */
    void close() {
        controller.pause().stop().destroy();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    String lastUrl() {
        return shadowOf(platform).getLastLoadedUrl();
    }

    /** Page side: loads the dispatch URL, is asked for its queue, hands it over in base64. */
    void send(String func, String callbackId, JSONObject params) throws Exception {
        JSONObject message = new JSONObject().put("func", func).put("params", params)
                .put("__msg_type", "call").put("__callback_id", callbackId);
        Thread.sleep(310); // the handlers ignore calls closer than 300 ms to the last one
        android.webkit.WebViewClient client = shadowOf(platform).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(platform, "migamecenter://dispatch_message/"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("javascript:JsBridge._fetchQueue();", lastUrl());
        String queue = Base64.encodeToString(new JSONArray().put(message).toString().getBytes("UTF-8"), Base64.NO_WRAP);
        assertTrue(client.shouldOverrideUrlLoading(platform, "migamecenter://private/setresult/SCENE_FETCHQUEUE&" + queue));
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean replied() {
        return lastUrl() != null && lastUrl().startsWith(REPLY);
    }

    /** Whether the last message to the page is the callback of callbackId. */
    boolean repliedTo(String callbackId) {
        try {
            return replied() && callbackId.equals(reply().optString("__callback_id"));
        } catch (Exception e) {
            return false;
        }
    }

    /** The last message the native side sent to JsBridge._handleMessageFromClient. */
    JSONObject reply() throws Exception {
        assertTrue(lastUrl(), replied());
        String payload = lastUrl().substring(REPLY.length(), lastUrl().length() - "');".length());
        return new JSONObject(new String(Base64.decode(payload, Base64.DEFAULT), "UTF-8"));
    }

    /** The reply's __params for the callback id (a JSON string in the shortcut's replies). */
    JSONObject callback(String callbackId) throws Exception {
        JSONObject reply = reply();
        assertEquals("callback", reply.getString("__msg_type"));
        assertEquals(callbackId, reply.getString("__callback_id"));
        Object params = reply.opt("__params");
        return params instanceof String ? new JSONObject((String) params) : (JSONObject) params;
    }
}
