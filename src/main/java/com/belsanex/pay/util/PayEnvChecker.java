package com.belsanex.pay.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * What the device offers for paying: the WeChat app and the pay API level it supports, both read
 * from the PackageManager.
 */
public class PayEnvChecker {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The meta-data in which the WeChat app states the OpenSDK API level it supports. */
    private static final String WECHAT_SDK_VERSION = "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION";

    public static boolean isWeChatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The API level WeChat supports, 0 when it is missing or states none. */
    public static int getWeChatVersion(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt(WECHAT_SDK_VERSION, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
