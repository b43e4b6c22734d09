/*
 * Gathers device and ROM descriptors, mostly by calling android.os.SystemProperties through
 * reflection, so any failure is logged and becomes an empty string or 0 instead of an exception.
 * Model, device code and the combined fingerprint are kept in static fields after the first
 * computation. ROM info, single property reads and the operator are recomputed on every call.
 * getDeviceFingerprint joins manufacturer, model, ROM info, display id, SDK level and device code
 * with "|". The TelephonyManager is looked up lazily from the application context by initTelephony
 * and reused afterwards.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.base.util.log.Logger;

import java.lang.reflect.Method;

/**
 * 设备相关的信息
 */
public class DeviceInfo {
    private static String modelCache; //品牌型号
    private static String fingerprintCache; //设备标识，含有：品牌型号、手机ROM信息
    private static String deviceCache; //设备代号

    /**
     * Stays null until initTelephony receives a non-null context, and getSimOperator returns an
     * empty string while it is null.
     */
    private static TelephonyManager telephonyManager;

    /**
     * Calls SystemProperties.getInt with default 0, so an unset property and a failed reflective
     * call both yield 0.
     */
    public static int getSystemPropertyInt(String property) {
        Class<?> cls;
        try {
            cls = Class.forName("android.os.SystemProperties");
            Method getInt = cls.getMethod("getInt", new Class[]{String.class, int.class});
            return (int) getInt.invoke(null, new Object[]{property, 0});
        } catch (Exception e) {
            Log.w(AppContext.getExtraInfo(), e);
        }
        return 0;
    }

    /**
     * Builds release_type_incremental; for example release 10, a true stable flag and incremental
     * V12 give 10_stable_V12. When none of the three vendor flags is true, or checking them
     * throws, the middle part is nonmiui instead.
     */
    public static String getRomInfo() {
        StringBuffer romInfo = new StringBuffer();
        romInfo.append(getSystemProperty("ro.build.version.release"));
        romInfo.append("_");
        boolean isNonMiui = false;
        try {
            // Flags are tested in the order alpha, development, stable, and the first true one
            // decides the label.
            if (PermissionUtils.isMiuiFeature("IS_ALPHA_BUILD")) {
                romInfo.append("alpha");
            } else if (PermissionUtils.isMiuiFeature("IS_DEVELOPMENT_VERSION")) {
                romInfo.append("develop");
            } else if (PermissionUtils.isMiuiFeature("IS_STABLE_VERSION")) {
                romInfo.append("stable");
            } else {
                isNonMiui = true;
            }
        } catch (Throwable e) {
            Log.w("", e);
            isNonMiui = true;
        }
        if (isNonMiui) {
            romInfo.append("nonmiui");

        }
        romInfo.append("_");
        boolean isException = false;
        try {
            romInfo.append(Build.VERSION.INCREMENTAL);
        } catch (Throwable e) {
            Log.w(AppContext.getExtraInfo(), e);
            isException = true;
        }
        if (isException) {
            romInfo.append(Build.VERSION.INCREMENTAL);
        }
        return romInfo.toString();
    }


    /**
     * 获取运营商名称
     */
    public static String getSimOperator(Context context) {
        // Prefers the SIM's operator code and falls back to the registered network's operator when
        // the SIM value is empty; an exception leaves whatever was read so far.
        initTelephony(context);
        if (telephonyManager == null) {
            return "";
        }
        String simOpr = "";
        try {
            simOpr = telephonyManager.getSimOperator();
            if (TextUtils.isEmpty(simOpr)) {
                simOpr = telephonyManager.getNetworkOperator();
            }
        } catch (Exception e) {
            Logger.error(AppContext.getExtraInfo(), e);
        }
        return simOpr;
    }

    /**
     * Built once and then returned from the cache, so later property changes are not reflected
     * until the process restarts.
     */
    public static String getDeviceFingerprint() {
        if (fingerprintCache == null) {
            StringBuffer deviceFingerBuffer = new StringBuffer();
            deviceFingerBuffer.append(getSystemProperty("ro.product.manufacturer")).append("|");
            deviceFingerBuffer.append(getModel()).append("|");
            deviceFingerBuffer.append(getRomInfo()).append("|");
            deviceFingerBuffer.append(getSystemProperty("ro.build.display.id")).append("|");
            deviceFingerBuffer.append(getSystemProperty("ro.build.version.sdk")).append("|");
            if (deviceCache == null) {
                // deviceCache is filled only here, so it stays null until the first fingerprint is
                // built.
                deviceCache = getSystemProperty("ro.product.device");
            }
            deviceFingerBuffer.append(deviceCache);
            fingerprintCache = deviceFingerBuffer.toString();
        }
        return fingerprintCache;
    }

    /**
     * Returns an empty string when the class, method or invocation fails; otherwise it returns
     * whatever SystemProperties.get gives for the key.
     */
    public static String getSystemProperty(String property) {
        Class<?> cls;
        String ret = "";
        try {
            cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", new Class[]{String.class});
            ret = (String) get.invoke(null, new String[]{property});
        } catch (Exception e) {
            Log.w(AppContext.getExtraInfo(), e);
        }
        return ret;
    }

    /**
     * Null contexts are ignored and the service is fetched only once; going through the
     * application context keeps the cached manager from holding on to an Activity.
     */
    public static void initTelephony(Context context) {
        if (context == null) {
            return;
        }
        if (telephonyManager == null) {
            try {
                Context appContext = context.getApplicationContext();
                telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                Logger.error(AppContext.getExtraInfo(), e);
            }
        }
    }

    /**
     * Reads a property through a vendor SystemProperties class; only the exact value "1" counts as
     * restricted, and any other value, including null or empty, counts as not restricted.
     */
    public static boolean isImeiRestricted() {
        // 读取失败时按受限处理
        boolean restrictImei = true;
        try {
            Class cls = Class.forName("miui.os.SystemProperties");
            Method get = cls.getMethod("get", new Class[]{String.class});
            String ret = (String) get.invoke(null, "ro.miui.restrict_imei_p");
            if ("1".equals(ret)) {
                restrictImei = true;
            } else {
                restrictImei = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return restrictImei;
    }

    /**
     * Uses Build.MODEL and falls back to the ro.product.model property when it is empty. The cache
     * is tested only against null, so an empty fallback result is stored and the lookup is not
     * retried.
     */
    public static String getModel() {
        if (modelCache == null) {
            try {

                modelCache = Build.MODEL;
            } catch (Throwable e) {
                Log.w(AppContext.getExtraInfo(), e);
            }
            if (TextUtils.isEmpty(modelCache)) {
                modelCache = DeviceInfo.getSystemProperty("ro.product.model");
            }
        }
        return modelCache;
    }


}
