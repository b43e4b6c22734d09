/*
 * Adds and detects home-screen shortcuts and opens permission screens. On API 26 and later,
 * shortcuts are added through ShortcutManager pin requests and found among pinned shortcuts. On
 * older releases, a launcher install broadcast adds them and a launcher content provider's
 * favorites table is queried for them. requestPinShortcut and hasShortcut both prefix the shortcut
 * id with the package name, so callers must pass the same shortcutId to both. openPermissionEditor
 * tries two vendor editor intents before handing over to PermissionSettingsHelper.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.base.util.log.Logger;

import java.util.List;

public class ShortcutUtils {

    /**
     * Returns the authority of the first provider in a system package whose read or write
     * permission equals readPermission, or null when none matches; readPermission must be non-null
     * because equals is called on it.
     */
    public static String findProviderAuthority(Context context, String readPermission) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packages != null) {
            for (PackageInfo packageInfo : packages) {
                if (packageInfo == null) {
                    continue;
                }
                // flags & FLAG_SYSTEM is either 0 or the positive bit value, so <= 0 means the
                // package is not a system app.
                if (packageInfo.applicationInfo == null || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    continue;
                }
                ProviderInfo[] providers = packageInfo.providers;
                if (providers != null) {
                    for (ProviderInfo providerInfo : providers) {
                        if (readPermission.equals(providerInfo.readPermission) || readPermission.equals(providerInfo.writePermission)) {
                            return providerInfo.authority;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tries the private editor action, then the public one, each carrying this package's name.
     * startActivity throws when no activity resolves, which moves on to the next fallback.
     */
    public static boolean openPermissionEditor(Activity activity) {
        Intent privateEditorIntent = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
        privateEditorIntent.putExtra("extra_pkgname", activity.getPackageName());
        try {
            activity.startActivity(privateEditorIntent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Intent editorIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            editorIntent.putExtra("extra_pkgname", activity.getPackageName());
            activity.startActivity(editorIntent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return PermissionSettingsHelper.openPermissionSettings(activity);
    }


    /**
     * Legacy launcher broadcast: a non-null bitmap takes precedence over the resource id, and
     * duplicate=false asks the launcher not to add a second copy. A return of true means only that
     * the broadcast was sent, not that a shortcut appeared.
     */
    public static boolean addShortcutBroadcast(Activity activity, String title, int icon, Bitmap iconBitmap, Intent shortcutIntent) {
        try {
            Intent addShorcut = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");

            addShorcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            if (iconBitmap != null) {
                addShorcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
            } else {
                addShorcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(activity, icon));
            }

            addShorcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addShorcut.putExtra("duplicate", false);
            activity.getApplicationContext().sendBroadcast(addShorcut);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    @TargetApi(Build.VERSION_CODES.O)
    public static boolean requestPinShortcut(Activity activity, String title, int icon, Bitmap iconBitmap, String shortcutId, Intent shortcutIntent, IntentSender callBack) {
        // Looks the manager up first by class and then by service name, and returns false if
        // neither yields one.
        ShortcutManager shortcutManager = AppContext.getAppContext().getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            shortcutManager = (ShortcutManager) AppContext.getAppContext().getSystemService(Context.SHORTCUT_SERVICE);
        }
        if (shortcutManager == null) {
            return false;
        }
        boolean isSuccess = false;
        try {
            // isSuccess becomes true as soon as the pin request is handed to the system; the user
            // may still decline, and callBack is sent only if the shortcut is pinned.
            if (shortcutManager.isRequestPinShortcutSupported()) {

                // The id is the package name followed by shortcutId, e.g. com.example.app plus
                // _home gives com.example.app_home; hasShortcut rebuilds the same string to find
                // it.
                ShortcutInfo.Builder shortcutBuilder = new ShortcutInfo.Builder(activity, activity.getPackageName() + shortcutId);

                if (iconBitmap != null) {
                    shortcutBuilder.setIcon(Icon.createWithBitmap(iconBitmap));
                } else {
                    shortcutBuilder.setIcon(Icon.createWithResource(activity, icon));
                }
                shortcutBuilder.setShortLabel(title);
                shortcutBuilder.setIntent(shortcutIntent);

                ShortcutInfo shortcutInfo = shortcutBuilder.build();

                shortcutManager.requestPinShortcut(shortcutInfo, callBack);
                isSuccess = true;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return isSuccess;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static boolean hasShortcut(Context context, boolean isAsyncTask, int currentSdkInt, String shortcutId, String intentShort) {
        // Branches on the SDK level passed in, not on the running device's, so the caller chooses
        // which lookup runs.
        if (currentSdkInt >= Build.VERSION_CODES.O) {

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            }
            if (shortcutManager == null) {
                return false;
            }
            List<ShortcutInfo> shortcutInfoList = shortcutManager.getPinnedShortcuts();
            if (shortcutInfoList == null || shortcutInfoList.isEmpty()) {
                return false;
            }
            String currentPkg = context.getPackageName();
            String currentShortcutId = currentPkg + shortcutId;
            for (ShortcutInfo shortcutInfo : shortcutInfoList) {
                if (shortcutInfo == null) {
                    continue;
                }
                // Matches a pinned shortcut of this package whose id the expected id ends with; an
                // exact id match satisfies this, and so does a pinned id that is only a suffix of
                // it.
                if (currentPkg.equals(shortcutInfo.getPackage()) && currentShortcutId.endsWith(shortcutInfo.getId())) {
                    return true;
                }
            }
        } else {
            return hasShortcutInLauncher(isAsyncTask, context, intentShort);
        }
        return false;
    }

    /**
     * Queries the launcher favorites table for rows whose intent starts with intentString and
     * whose iconPackage is this app, and treats any returned row as an existing shortcut. The
     * default authority is used unless isAsyncTask is false and a system provider guarded by the
     * launcher READ_SETTINGS permission is found. Query failures are logged and reported as false.
     */
    private static boolean hasShortcutInLauncher(boolean isAsyncTask, Context context, String intentString) {
        boolean isExist = false;

        // Values are bound as arguments so that quotes in them cannot alter the query
        String whereAt = "intent like ? and iconPackage=?";
        // The trailing % turns the LIKE into a prefix match on the stored intent string.
        String[] whereArgs = new String[]{intentString + "%", context.getPackageName()};

        Cursor cursor = null;
        try {
            String hostAuthority = "com.miui.home.launcher.settings";
            if (!isAsyncTask) {
                String providerAuthority = ShortcutUtils.findProviderAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
                if (!TextUtils.isEmpty(providerAuthority)) {
                    hostAuthority = providerAuthority;
                }
            }
            final Uri uriNotify = Uri.parse("content://" + hostAuthority + "/favorites?notify=true");

            String[] projection = new String[]{"intent"};

            cursor = context.getContentResolver().query(uriNotify, projection, whereAt, whereArgs, null);

            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
                Logger.info("", "short cut is exist");
            }
        } catch (Exception e) {
            Log.w(AppContext.getExtraInfo(), e);

        } finally {
            // Closed in finally so the cursor is also released when the query or count throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }
}
