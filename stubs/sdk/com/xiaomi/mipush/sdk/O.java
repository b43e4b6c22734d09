// Stand-in for the push SDK's client (MiPushClient, renamed O in the build the app links). Plain:
// nothing leaves the device. Registration and set-alias answer through the app's receiver (see ja)
// with a broadcast to the app's own package: registration succeeds when an app id and key are
// given, set-alias when the app has registered. Click reports are kept in the log.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.UUID;

public class O {
    private static final String TAG = "MiPushStandIn";
    private static String regId;

    /** registerPush(context, appId, appKey). */
    public static void c(Context context, String appId, String appKey) {
        boolean ok = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        if (ok && regId == null) {
            regId = UUID.randomUUID().toString();
        }
        answer(context, new Q("register", ok ? Collections.singletonList(regId) : null, ok ? 0 : 70000001));
    }

    /** setAlias(context, alias, category). */
    public static void d(Context context, String alias, String category) {
        boolean ok = regId != null && !TextUtils.isEmpty(alias);
        answer(context, new Q("set-alias", Collections.singletonList(alias), ok ? 0 : 70000001));
    }

    /** reportMessageClicked(context, message). */
    public static void a(Context context, S message) {
        Log.i(TAG, "message clicked: " + (message == null ? null : message.c()));
    }

    private static void answer(Context context, Q command) {
        Intent intent = new Intent(ja.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(ja.EXTRA_COMMAND, command);
        context.sendBroadcast(intent);
    }
}
