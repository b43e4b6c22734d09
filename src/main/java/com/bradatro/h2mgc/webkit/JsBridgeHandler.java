/*
 * Runs a two-step bridge on the handler's thread. A 256 message posts a 259 message 50 ms later,
 * and that message loads a javascript: URL asking the page for its queue. A 257 message carries
 * the queue as Base64 text under the "url" key of the message data. Each queued JSON entry names a
 * method, which is looked up by reflection on the client's runtime class and invoked with the
 * WebView, the literal "callback", the callback or event id, and the params object. The client is
 * held weakly, and every message is ignored once the client has been collected.
 */
package com.bradatro.h2mgc.webkit;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.base.util.codec.Base64Utils;
import app.base.util.log.Logger;

import com.miui.webkit_api.WebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeHandler extends Handler {

    /**
     * Weak so that a queued message does not keep the client alive; handleMessage reads it again
     * on every message and returns early when it is gone.
     */
    private WeakReference<BaseWebViewClient> clientRef;

    /**
     * Set only by quit(). Case 259 checks it, so a fetch posted after quit, for example by a late
     * 256 message, loads nothing.
     */
    private boolean quitting = false;

    public JsBridgeHandler(BaseWebViewClient baseWebViewClient) {
        this.clientRef = new WeakReference<>(baseWebViewClient);
    }

    public void quit() {
        quitting = true;
        removeMessages(259);
        removeCallbacksAndMessages(null); // drops every pending message, a queued dispatch too
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (clientRef.get() == null) {
            return;
        }

        if (msg == null) {
            return;
        }

        switch (msg.what) {
            // schedule a queue fetch shortly
            case 256:
                WebView webView = (WebView) msg.obj;
                if (webView != null) {
                    // Each 256 message posts its own 259 through obtainMessage; repeated requests
                    // are not merged into one.
                    sendMessageDelayed(obtainMessage(259, webView), 50);
                }
                break;
            // ask the page to hand over its message queue
            case 259:
                if (quitting) {
                    return;
                }

                WebView pendingUrlWebView = (WebView) msg.obj;
                if (pendingUrlWebView == null) {
                    return;
                }

                // Loading a javascript: URL runs the script in the current page rather than
                // navigating away from it.
                String fetchUrl = "javascript:"
                        + "JsBridge._fetchQueue();";
                Logger.debug("load:" + fetchUrl);

                pendingUrlWebView = (WebView) msg.obj;
                if (null == pendingUrlWebView) {
                    return;
                }
                try {
                    pendingUrlWebView.loadUrl(fetchUrl);
                } catch (Exception e) {
                    Log.w("", e);
                } catch (NoClassDefFoundError e) {
                    Log.e("", "", e);
                }
                break;

            // dispatch the encoded queue to the client's methods by name
            case 257:
                webView = (WebView) msg.obj;
                // If the payload does not decode to a JSON array, the outer catch ends the case
                // and no entry is dispatched.
                String payload = msg.getData().getString("url");
                try {
                    // new String(byte[]) decodes the bytes with the platform default charset.
                    JSONArray jsonArray = new JSONArray(new String(Base64Utils.decode(payload)));
                    Logger.debug(jsonArray.toString());

                    int len = jsonArray.length();

                    // getClass() gives the runtime class, so public methods declared on a subclass
                    // of the client are found as well as inherited ones.
                    Class claz = clientRef.get().getClass();
                    JSONObject json;
                    int i = 0;
                    while (i < len) {
                        json = jsonArray.getJSONObject(i);
                        Logger.debug(json.toString());

                        String msgType = json.optString("__msg_type");
                        Logger.debug(msgType);

                        // getString and getJSONObject throw JSONException when "func" or "params"
                        // is missing. That exception reaches the outer catch and drops this entry
                        // and every later one. optString returns an empty string instead.
                        String funcName = json.getString("func");
                        JSONObject params = json.getJSONObject("params");
                        try {
                            // Target methods must be public and take exactly (WebView, String,
                            // String, JSONObject). Any other signature makes getMethod throw; the
                            // catch below takes it and skips only this entry.
                            Class[] paramsClass = new Class[]{WebView.class, String.class, String.class, JSONObject.class};
                            Method method = claz.getMethod(funcName, paramsClass);
                            method.setAccessible(true);

                            // Entries whose type is neither "call" nor "event" are looked up but
                            // never invoked. Example:
                            // {"__msg_type":"event","func":"foo","__event_id":"7","params":{}}
                            // becomes foo(webView, "callback", "7", params).
                            if ("call".equalsIgnoreCase(msgType)) {
                                Object[] invokeParams = new Object[4];
                                invokeParams[0] = webView;
                                invokeParams[1] = "callback";
                                String callbackId = json.optString("__callback_id");
                                Logger.debug("callbackId:" + callbackId);
                                invokeParams[2] = callbackId;
                                invokeParams[3] = params;

                                method.invoke(clientRef.get(), invokeParams);
                            } else if ("event".equalsIgnoreCase(msgType)) {
                                Object[] invokeParams = new Object[4];
                                invokeParams[0] = webView;
                                invokeParams[1] = "callback";
                                String cbId = json.optString("__event_id");
                                Logger.debug("eventId:" + cbId);
                                invokeParams[2] = cbId;
                                invokeParams[3] = params;

                                method.invoke(clientRef.get(), invokeParams);
                            }
                        } catch (Throwable e)   {
                            Log.w("", e);
                        }
                        ++i;
                    }
                } catch (JSONException e) {
                    Log.w("", e);
                }
                break;
        }
    }
}
