/*
 * Two reflective lookups: one asks an Activity for a permission's state, the other reads a boolean
 * static field of a vendor Build class. Both log failures and return a default value rather than
 * throwing.
 */
package app.util;

import android.app.Activity;

import app.base.util.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PermissionUtils {

    /**
     * Finds checkSelfPermission by reflection on the Activity's class. A non-Integer result gives
     * -1 and any exception gives 0; these equal PackageManager.PERMISSION_DENIED and
     * PERMISSION_GRANTED respectively.
     */
    public static int getPermissionState(Activity activity, String permission) {
        try {

            Class<?>[] paramTypes = {String.class};
            Object[] paramArgs = {permission};
            Method checkSelfPermissionMethod = activity.getClass().getMethod("checkSelfPermission", paramTypes);
            Object permissionState = checkSelfPermissionMethod.invoke(activity, paramArgs);
            if (permissionState instanceof Integer) {
                return (Integer) permissionState;
            }
            return -1;
        } catch (Exception e) {
            Logger.error(e);
            return 0;
        }
    }

    /**
     * Returns false when the class or field is missing or the field is not boolean;
     * getBoolean(null) works only for a static field.
     */
    public static boolean isMiuiFeature(String feature) {
        try {
            Class<?> clazz = Class.forName("miui.os.Build");
            Field featureField = clazz.getField(feature);
            featureField.setAccessible(true);
            return featureField.getBoolean(null);
        } catch (Throwable e) {
            Logger.error(e);
        }

        return false;
    }
}
