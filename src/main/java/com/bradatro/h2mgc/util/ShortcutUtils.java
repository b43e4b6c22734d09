package com.bradatro.h2mgc.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;


import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.receiver.ShortcutReceiver;

public class ShortcutUtils {

    public static boolean createShortcutWithIcon(Activity act, String title, int iconResId, Bitmap bitmap, String gameId,
            String trackId) {
        Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
        shortcutIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shortcutIntent.putExtra("com.bradatro.h2mgc.rprt_from_app", "com.bradatro.h2mgc.rprt_from_dsktp");
        shortcutIntent.setData(Uri.parse("tinygamecenter://opengame/" + gameId));
        shortcutIntent.setPackage(act.getPackageName());

        boolean result = false;
        // The version is read from DeviceInfo.sdkInt, so DeviceInfo.init must have run. Before
        // that it is 0 and the pre-O path is taken.
        if (DeviceInfo.sdkInt >= Build.VERSION_CODES.O) {
            Intent callbackIntent = new Intent(act, ShortcutReceiver.class);
            callbackIntent.setAction("com.bradatro.h2mgc.receive_shortcut");
            // The receiver gets trackId, not gameId, under the game_id extra.
            callbackIntent.putExtra("com.bradatro.h2mgc.game_id", trackId);
            // One request code per game, updated, so the callback carries this game's id, not the first one's
            PendingIntent pendingIntent = PendingIntent.getBroadcast(act, String.valueOf(trackId).hashCode(), callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // default icon when neither a bitmap nor a resource is given
            int iconRes = (bitmap == null && iconResId == 0) ? R.drawable.mini_game : iconResId;
            result = app.util.ShortcutUtils.requestPinShortcut(act, title, iconRes, bitmap, trackId, shortcutIntent,
                    pendingIntent.getIntentSender());
        } else {
            // The pre-O path passes iconResId as given, without the default-icon fallback.
            result = app.util.ShortcutUtils.addShortcutBroadcast(act, title, iconResId, bitmap, shortcutIntent);
        }
        return result;
    }

    /**
     * Checks whether the shortcut already exists. On O and later the
     * intent string passed is null.
     */
    public static boolean hasShortcut(Activity act, String title, String gameId) {
        String shortcutIntent = null;
        if (DeviceInfo.sdkInt < Build.VERSION_CODES.O) {
            // This intent is built field for field like the one in createShortcutWithIcon, so its
            // string form matches what was installed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.bradatro.h2mgc.rprt_from_app", "com.bradatro.h2mgc.rprt_from_dsktp");
            intent.setData(Uri.parse("tinygamecenter://opengame/" + gameId));
            intent.setPackage(act.getPackageName());
            shortcutIntent = intent.toString();
        }
        return app.util.ShortcutUtils.hasShortcut(act, DeviceInfo.isMiui, DeviceInfo.sdkInt, title, shortcutIntent);
    }
}
