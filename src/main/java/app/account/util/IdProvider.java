package app.account.util;

import android.content.Context;

import app.util.AppContext;

/**
 * This install's id: the UTC time, in milliseconds, the app was first installed on the device
 * (from the PackageManager); 0 when it is not known.
 */
public class IdProvider {
    private static final IdProvider INSTANCE = new IdProvider();

    public static IdProvider getInstance() {
        return INSTANCE;
    }

    public long getId() {
        Context context = AppContext.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }
}
