package com.bradatro.h2mgc.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.h2mgc.ui.TinyHomeWebKitActivity;

public class LaunchUtils {

    /**
     * Unlike startActivitySafe, this adds no NEW_TASK flag and does no web-view routing.
     */
    public static void startActivityForResultSafe(Activity act, Intent intent, int requestCode) {
        if (!prepareIntent(act, intent)) {
            return;
        }
        try {
            act.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean startActivitySafe(Context ctx, Intent intent) {
        if (!prepareIntent(ctx, intent)) {
            return false;
        }
        try {
            // An activity started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (null == intent.getComponent()) {
                String dataString = intent.getDataString();
                if (!TextUtils.isEmpty(dataString) && (dataString.startsWith("tinygamecenter://openurl/")
                        || dataString.startsWith("tinygamecenter://openwebkit/"))) {
                    intent.setComponent(new ComponentName(ctx, TinyHomeWebKitActivity.class));
                    // the web view opens the page named in "web_kit": the link after "tinygamecenter://<host>/"
                    intent.putExtra("web_kit", dataString.substring(dataString.indexOf('/', "tinygamecenter://".length()) + 1));
                }
            }
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean prepareIntent(Context ctx, Intent intent) {
        if (intent == null || ctx == null) {
            Log.e("LaunchUtils", "intent is null or context is null");
            return false;
        }
        Uri uri = intent.getData();
        if (null != uri) {
            uri.getScheme();
        }
        // An existing tag is kept, so a caller such as ShortcutUtils can mark the launch source
        // itself.
        String report = intent.getStringExtra("com.bradatro.h2mgc.rprt_from_app");
        if (TextUtils.isEmpty(report)) {
            intent.putExtra("com.bradatro.h2mgc.rprt_from_app", "tiny_game");
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String dataString = intent.getDataString();
            // Setting the package keeps this app's own scheme from resolving to another app.
            if (!TextUtils.isEmpty(dataString) && dataString.startsWith("tinygamecenter://")) {
                intent.setPackage(ctx.getPackageName());
            }
        }
        return true;
    }

}
