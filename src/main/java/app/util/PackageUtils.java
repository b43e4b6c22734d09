/*
 * Asks the application context's PackageManager, obtained from AppContext, about other apps by
 * package name. A null or empty name is answered as if the app were absent. A missing package
 * becomes 0 or false rather than an exception, so callers only need to inspect the return value.
 */
package app.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {

    /**
     * Returns the installed versionCode, or 0 when the name is empty or the package is not
     * installed, so a result of 0 does not by itself tell these cases apart.
     */
    public static int getVersionCode(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Presence is decided solely by whether getPackageInfo throws NameNotFoundException.
     */
    public static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts the package's launch activity; returns false when the package has no launch intent or
     * startActivity throws.
     */
    public static boolean launchApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        Intent intentClient = packageManager.getLaunchIntentForPackage(packageName);
        if (intentClient != null) {
            try {
                AppContext.getAppContext().startActivity(intentClient);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


}
