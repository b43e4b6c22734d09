/*
 * Lazily created singleton around the WeChat open SDK that registers the app once, in its
 * constructor. It sends auth requests and web-page shares, and passes WeChat's returning intents
 * to a caller's IWXAPIEventHandler. authPending tracks whether an auth request is in flight:
 * sendAuthRequest sets it from the SDK's send result, and handleIntent and shareWebPage clear it.
 * Both sending methods first check that WeChat is installed; if it is not, they show a toast and
 * stop.
 */
package com.bradatro.h2mgc.account.wechat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import app.base.util.log.Logger;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.TinyGameApp;
import com.bradatro.h2mgc.util.BitmapUtils;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXApiManager {
    private static final String TAG = "" ;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile WXApiManager instance;
    /**
     * Byte budget for the compressed share thumbnail: 32 * 1024 = 32,768 bytes.
     */
    int THUMB_SIZE = 32 * 1024;// 32k
    private IWXAPI api;

    //SNS操作是否正处在流程中
    private boolean authPending = false;

    public static WXApiManager getInstance() {
        // The first check runs without a lock so no locking is needed once the instance exists;
        // the second check, inside the lock, stops two threads that both saw null from building
        // two managers.
        if (instance == null) {
            synchronized (WXApiManager.class) {
                if (instance == null) {
                    instance = new WXApiManager();
                }
            }
        }
        return instance;
    }

    private WXApiManager() {
        // Registration therefore runs once, on the first getInstance call, before any method can
        // use api.
        register();
    }

    private String buildTransaction(String type) {
        // Appends the current time in milliseconds to the type, so "webpage" at time 123 gives
        // "webpage123"; a null type yields the bare timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Logger.warn(TAG, "handleIntent");
        // WeChat's answer ends a pending auth.
        authPending = false;
        api.handleIntent(intent, handler);
    }

    public void shareWebPage(String url, String title, String content, String imgPath, boolean inTimeline) {
        Logger.warn(TAG, "shareWebDataByLocalImgToWeixin");

        if (!api.isWXAppInstalled()) {
            GameCenterUtil.showToastById(R.string.install_weixin, Toast.LENGTH_LONG);
            Logger.error(TAG, "weixin is not installed");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        Bitmap thumb = null;
        // For a non-empty path the image is cut to a 150 by 150 thumbnail and then compressed to
        // THUMB_SIZE; if the result is null, the bundled mini_game drawable is used instead.
        if (!TextUtils.isEmpty(imgPath)) {
            Bitmap bitmap = BitmapUtils.extractThumbnail(imgPath, 150, 150, true);
            thumb = BitmapUtils.compressToSize(bitmap, THUMB_SIZE);
        }
        Bitmap bitmap = thumb ;
        if (thumb == null) {
            bitmap = BitmapFactory.decodeResource(TinyGameApp.getInstance().getResources(), R.drawable.mini_game);
        }
        msg.setThumbImage(bitmap);
        msg.title = title;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // true posts to the WeChat timeline; false sends to a chat session.
        req.scene = inTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);

        // A share clears authPending in the same way handleIntent does.
        authPending = false;
    }

    public boolean sendAuthRequest(String extra) {
        Logger.warn(TAG, "");

        if (!api.isWXAppInstalled()) {
            GameCenterUtil.showToastById(R.string.install_weixin, Toast.LENGTH_LONG);
            Logger.error(TAG, "weixin is not installed");
            return false;
        }
        // send authentication request
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns state unchanged in its auth response, which lets the caller's extra
        // travel through the round trip.
        req.state = extra;
        // The send result is returned as is; false means WeChat did not accept the request, and
        // authPending stays false.
        boolean flag = api.sendReq(req);
        Logger.error(TAG, "flag =" + flag);

        // Pending only when WeChat took the request.
        authPending = flag;
        return flag;
    }

    public boolean isWxInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean isWxAvailable() {
        return api.isWXAppInstalled();
    }

    public boolean isAuthPending() {
        return authPending;
    }

    public void register() {
        // Builds api with the application instance as its context, so the singleton holds no
        // activity; the true argument turns on signature checking.
        Logger.warn(TAG, "registerToWx");
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(TinyGameApp.getInstance(), "", true);
        // 将应用的appId注册到微信
        api.registerApp("");
    }
}
