/*
 * Static helpers shared across the app for file sizes, toasts, URI grants, video launch,
 * preferences and foreground checks. Toasts are posted to the main handler, so callers on any
 * thread can show them. The default preferences object is created on first use and kept. Several
 * helpers check for null or empty input first and return early or a default instead of throwing.
 */
package com.bradatro.h2mgc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.TinyGameApp;

import app.util.AppContext;
import app.util.MainHandler;
import app.base.util.log.Logger;

import java.util.List;

public class GameCenterUtil {
    private static SharedPreferences defaultPrefs;
    static Toast toast;

    private GameCenterUtil() {
    }

    /**
     * Units switch on strictly greater than. With pattern "%.1f", 1536 gives "1.5" in
     * kilobytes_unit, exactly 1024 stays in bytes as "1024", and exactly 1048576 shows as "1024.0"
     * kilobytes. The number is passed as the format argument of the unit string, so it appears
     * only where that string has a placeholder.
     */
    public static String formatSize(long size, String pattern, Context context) {
        String format;
        int unitResId;
        if (size < 0) {
            return "";
        }
        if (size > 1048576) {
            format = String.format(pattern, size / 1048576.0d);
            unitResId = R.string.megabytes_unit;
        } else if (size > 1024) {
            format = String.format(pattern, size / 1024.0d);
            unitResId = R.string.kilobytes_unit;
        } else {
            format = String.valueOf(size);
            unitResId = R.string.bytes_unit;
        }
        return context.getString(unitResId, format);
    }

    public static void showToastById(int resId) {
        showToastById(resId, Toast.LENGTH_LONG);
    }

    public static void showToastById(int resId, int duration) {
        showToastText(TinyGameApp.getInstance().getString(resId), duration);
    }

    public static void grantUriPermissions(Context context, Uri uri, Intent intent) {
        // Does nothing below API N or when any argument is null.
        if (intent != null && uri != null && context != null && DeviceInfo.sdkInt >= Build.VERSION_CODES.N) {
            // Read and write URI permission, granted both on the intent and to
            // each resolving package.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Only activities that can handle an implicit launch get the grant.
            for (ResolveInfo resolveInfo : AppContext.getAppContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                String packageName = resolveInfo.activityInfo.packageName;
                try {
                    // Each package's grant is caught on its own, so one failure does not stop the
                    // rest.
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void playVideo(Context context, String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            Logger.info("GameCenterUtil", "playVideo=" + url);
            // title is added only when non-empty. The launch is still wrapped, so a thrown launch
            // error is logged rather than passed to the caller.
            Intent data = new Intent("duokan.intent.action.VIDEO_PLAY").setData(Uri.parse(url));
            if (!TextUtils.isEmpty(title)) {
                data.putExtra("mediaTitle", title);
            }
            try {
                LaunchUtils.startActivitySafe(context, data);
            } catch (Exception e) {
                Logger.info(AppContext.getExtraInfo(), e);
            }
        }
    }

    public static void showToastText(String text, int duration) {
        if (!TextUtils.isEmpty(text)) {
            // Posting to the main handler lets this be called from background threads; empty text
            // shows nothing.
            MainHandler.getInstance().post(new ToastRunnable(text, duration));
        }
    }

    public static boolean putPreference(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // A null value removes the key instead of storing it. apply writes asynchronously, so true
        // only means the edit was queued.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(TinyGameApp.getInstance()).edit();
        if (value != null) {
            edit.putString(key, value);
        } else {
            edit.remove(key);
        }
        edit.apply();
        return true;
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.size() <= 0;
    }

    public static final SharedPreferences getDefaultPrefs() {
        // Created on the first call under the class lock and reused afterwards.
        if (defaultPrefs == null) {
            synchronized (GameCenterUtil.class) {
                if (defaultPrefs == null) {
                    defaultPrefs = PreferenceManager.getDefaultSharedPreferences(TinyGameApp.getInstance());
                }
            }
        }
        return defaultPrefs;
    }

    public static boolean isAppForeground() {
        try {
            // Only the top two tasks are read.
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) TinyGameApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(2);
            String topPackage = "";
            if (runningTasks != null && !runningTasks.isEmpty()) {
                topPackage = runningTasks.get(0).baseActivity.getPackageName();
                // True when the top task's base package is this app.
                if (TextUtils.equals(topPackage, TinyGameApp.getInstance().getPackageName())) {
                    return true;
                }
                // A task of a related package on top of this app's task also counts
                if (runningTasks.size() >= 2) {
                    // Also true when this app's task is second and the top task's package starts
                    // with "com.bradatro.h2mgc". Errors give false and are printed only in debug
                    // mode.
                    if (TextUtils.equals(runningTasks.get(1).baseActivity.getPackageName(), TinyGameApp.getInstance().getPackageName()) && topPackage.startsWith("com.bradatro.h2mgc")) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            if (AppContext.isDebugMode()) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
