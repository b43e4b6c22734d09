/*
 * Wraps the Weibo SDK for an installed-client check and web-page sharing. The constructor posts a
 * WeiboInitTask to a background thread, which calls initSsoHandler and then registerShareApi.
 * Until that task has run, ssoHandler and shareHandler are null, so shareWebPage and
 * isWeiboInstalled depend on it having finished. shareWebPage wraps a web-page object with a
 * compressed thumbnail in a WeiboMultiMessage and hands it to the share handler.
 */
package com.bradatro.h2mgc.account.sina;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.base.util.log.Logger;
import app.util.BackgroundThread;

import com.bradatro.h2mgc.util.BitmapUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.lang.ref.WeakReference;

public class WeiboManager {
    public static final String TAG = "" ;
    private SsoHandler ssoHandler;
    private WbShareHandler shareHandler;
    private AuthInfo authInfo;
    int MAX_FILE_SIZE = 2 * 1024 * 1024;// 2M
    /**
     * Byte budget passed to BitmapUtils.compressToSize for the share thumbnail: 32 * 1024 = 32,768
     * bytes.
     */
    int THUMB_SIZE = 32 * 1024;// 32K

    public WeiboManager(Activity activity) {
        // The weak reference lets the init task skip all setup if the activity is gone before the
        // background thread reaches it.
        WeakReference activityRef = new WeakReference(activity);
        BackgroundThread.getInstance().post(new WeiboInitTask(this, activityRef, activity));
    }

    final void initSsoHandler(Activity activity) {
        Logger.warn(TAG, "initSSoHandler");

        authInfo = new AuthInfo(activity, "", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The SDK is installed with this AuthInfo before any handler is built; both the SsoHandler
        // and, later in the same task, the WbShareHandler are created after this call.
        WbSdk.install(activity, authInfo);
        ssoHandler = new SsoHandler(activity);
    }

    private WebpageObject buildWebpageObject(String title, String content, String url, String imgPath) {
        Logger.error(TAG, "getWebpageObj");
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID on every call gives each shared object its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = content;

        // 设置缩略图。 注意：最终压缩过的缩略图大小不得超过 32kb。
        Bitmap bitmap = BitmapUtils.compressToSize(BitmapFactory.decodeFile(imgPath), THUMB_SIZE);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "";
        return mediaObject;
    }

    final void registerShareApi(Activity activity) {
        Logger.error(TAG, "registerWeiboShareAPI");
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
    }

    public void shareWebPage(String title, String content, String url, String imgPath) {
        Logger.error(TAG, "shareWebPageToWeibo");

        WeiboMultiMessage message = new WeiboMultiMessage();
        message.mediaObject = buildWebpageObject(title, content, url, imgPath);
        // Nothing is returned here; the share outcome comes back through the SDK rather than from
        // this method.
        shareHandler.shareMessage(message, false);
    }

    public boolean isWeiboInstalled() {
        // Both calls need ssoHandler, which is null until the background init task has run
        // initSsoHandler.
        Logger.warn(TAG, " mWeiboShareAPI.isWeiboAppInstalled() =" + ssoHandler.isWbAppInstalled());
        return ssoHandler.isWbAppInstalled();
    }
}
