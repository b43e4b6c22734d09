// Stand-in for the QQ open SDK's entry point (com.tencent.tauth.Tencent). Plain: QQ is installed when
// the PackageManager says so. A share then sends QQ its share intent (the bundle as extras, the app id
// with it); QQ's answer would come back through the activity result, which the app does not wire.
// Without QQ the share ends in the listener's onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
    public static final int ERROR_NOT_INSTALLED = -6;

    private final String appId;
    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", QQ_PACKAGE));
            }
            return;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra("appId", appId);
        activity.startActivity(intent);
    }
}
