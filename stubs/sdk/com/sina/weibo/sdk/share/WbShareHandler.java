// Stand-in for the Weibo SDK's share handler (com.sina.weibo.sdk.share.WbShareHandler). Plain: with
// Weibo installed (PackageManager) and the app registered, a share sends Weibo its share intent;
// otherwise nothing is sent. Weibo answers by starting the sharing activity again
// with EXTRA_RESULT (0 success, 1 cancel, 2 fail), which doResultIntent hands to the callback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WbShareHandler {
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String EXTRA_RESULT = "_weibo_resp_errcode";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    /**
     * clientOnly is ignored here: without Weibo installed nothing is sent and no callback follows,
     * whereas the Weibo SDK falls back to its web share page when clientOnly is false.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered || message == null || message.mediaObject == null || !installed()) {
            return;
        }
        WebpageObject page = message.mediaObject;
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(SsoHandler.WEIBO_PACKAGE);
        intent.putExtra("appKey", WbSdk.getAuthInfo().getAppKey());
        intent.putExtra("identify", page.identify);
        intent.putExtra("title", page.title);
        intent.putExtra("description", page.description);
        intent.putExtra("actionUrl", page.actionUrl);
        intent.putExtra("thumbData", page.thumbData);
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, -1)) {
            case RESULT_SUCCESS:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            case RESULT_FAIL:
                callback.onWbShareFail();
                break;
            default:
                break;
        }
    }

    private boolean installed() {
        try {
            activity.getPackageManager().getPackageInfo(SsoHandler.WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
