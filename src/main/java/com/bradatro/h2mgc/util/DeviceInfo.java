/*
 * Collects app, system and device identifiers into public static fields at start-up and keeps the
 * identifiers in the ConfigCache so later starts reuse them. init fills the ROM, SDK and density
 * fields, calls loadDeviceIds for the UDID and IMEI, and starts a background lookup of the
 * installed package version. It then fills the Android ID and the OAID, VAID and AAID, writing the
 * cache only when a value was added. Other classes read the fields directly, so they hold defaults
 * or nulls until init has run.
 */
package com.bradatro.h2mgc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.util.AsyncTaskRunner;
import app.util.crypto.CipherUtil;
import app.net.http.ConfigCache;

import com.belsanex.reporter.model.ReportBaseParams;
import com.bradatro.h2mgc.event.EmptyEvent;
import com.bradatro.h2mgc.ui.PrivacyActivity;
import com.miui.deviceid.IdentifierManager;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

public class DeviceInfo {
    // app info
    public static volatile String versionName = "1.1.29";
    public static volatile int versionCode = 1129;

    // system info
    public static int densityDpi;
    public static String romVersion;
    public static int sdkInt;

    public static String androidId;
    public static String udid;
    public static String imei;
    public static String imeiMd5;
    public static boolean isMiui;

    public static String oaid;
    public static String vaid;
    public static String aaid;

    public static void init(Context context) {
        romVersion = Build.VERSION.INCREMENTAL;
        sdkInt = Build.VERSION.SDK_INT;
        // A non-empty "ro.miui.ui.version.code" system property sets the flag. isMiuiAndroidO and
        // ShortcutUtils.hasShortcut read it.
        isMiui = !TextUtils.isEmpty(app.util.DeviceInfo.getSystemProperty("ro.miui.ui.version.code"));
        // Report parameters get the built-in version right away, and onPostExecute sends them
        // again with the installed version.
        ReportBaseParams.updateVersionInfo(versionCode, versionName);

        // densityDpi stays 0 if the system resources or their display metrics are null.
        Resources resources = Resources.getSystem();
        if (resources != null) {
            DisplayMetrics dm = resources.getDisplayMetrics();
            if (dm != null) {
                densityDpi = dm.densityDpi;
            }
        }
        // loadDeviceIds saves the cache itself, so init keeps its own changed flag for the values
        // it sets below.
        loadDeviceIds(context);
        fetchPackageInfo(context);
        ConfigCache cache = ConfigCache.getInstance();
        boolean changed = false;
        // The Android ID is read from the system only when the cache has none. A failed read is
        // printed, and an empty result is not cached.
        androidId = cache.get("android_id");
        if (TextUtils.isEmpty(androidId)) {
            try {
                androidId = android.provider.Settings.System.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(androidId)) {
                cache.put("android_id", androidId);
                changed = true;
            }
        }
        udid = cache.get("udid");
        // oaid is not loaded from the cache here, so in a new process this block runs on each init
        // where the identifier library reports support. Each non-empty id is put in the cache.
        if (TextUtils.isEmpty(oaid) && IdentifierManager.isSupported()) {
            oaid = IdentifierManager.getOAID(context);
            if (!TextUtils.isEmpty(oaid)) {
                cache.put("oaid", oaid);
                changed = true;
            }
            vaid = IdentifierManager.getVAID(context);
            if (!TextUtils.isEmpty(vaid)) {
                cache.put("vaid", vaid);
                changed = true;
            }
            aaid = IdentifierManager.getAAID(context);
            if (!TextUtils.isEmpty(aaid)) {
                cache.put("aaid", aaid);
                changed = true;
            }
        }
        // A single save covers every put made in init.
        if (changed) {
            cache.save();
        }
    }

    /**
     * True only when the flag from init is set and the SDK level is O (26) or higher. Before init
     * both fields are false and 0, so this returns false.
     */
    public static boolean isMiuiAndroidO() {
        return isMiui && sdkInt >= Build.VERSION_CODES.O;
    }

    /**
     * Picks udid and imei/imeiMd5 in this order of preference: the cached values, then the
     * telephony device id once privacy is agreed, then an earlier cached random id, then a new
     * random "noimei_" id. It saves the cache when anything changed and posts an EmptyEvent once
     * an md5 is known.
     */
    public static void loadDeviceIds(Context context) {
        ConfigCache cache = ConfigCache.getInstance();
        boolean changed = false;
        udid = cache.get("udid");
        // The identifier library is asked for a UDID only when the cache holds none.
        if (TextUtils.isEmpty(udid) && IdentifierManager.isSupported()) {
            udid = IdentifierManager.getUDID(context);
            if (!TextUtils.isEmpty(udid)) {
                cache.put("udid", udid);
                changed = true;
            }
        }
        String cachedImei = cache.get("imei");
        // A cached IMEI is used as is only if "dumy_imei" marks it as a real id. A placeholder
        // falls through, so a real device id can replace it once privacy is agreed.
        if (!TextUtils.isEmpty(cachedImei) && !cache.getBoolean("dumy_imei", false)) {
            imei = cachedImei;
            imeiMd5 = cache.get("imei_md5");
            // When the md5 is missing from the cache, it is computed from the cached IMEI and
            // stored.
            if (TextUtils.isEmpty(imeiMd5)) {
                imeiMd5 = CipherUtil.md5(imei);
                cache.put("imei_md5", imeiMd5);
                changed = true;
            }
        } else if (PrivacyActivity.isPrivacyAgreed()) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    imei = deviceId;
                    imeiMd5 = CipherUtil.md5(imei);
                    String imeiSha2 = CipherUtil.sha256(imei);
                    cache.put("imei", imei);
                    cache.put("imei_md5", imeiMd5);
                    cache.put("imei_sha2", imeiSha2);
                    // A real id clears the placeholder flag, so the next start takes the cached
                    // path above.
                    cache.putBoolean("dumy_imei", false);
                    changed = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(imei) && !TextUtils.isEmpty(cachedImei)) {
            // no real id came: the earlier random one stays, so the id holds across starts
            imei = cachedImei;
            imeiMd5 = cache.get("imei_md5");
        }
        // For example, with no cache and no agreement, imei becomes "noimei_" plus a UUID. imeiMd5
        // and imei_sha2 get that same string rather than a hash, union_id gets the bare UUID, and
        // the flag is set to true.
        if (TextUtils.isEmpty(imei)) {
            try {
                String randomId = UUID.randomUUID().toString();
                imei = "noimei_" + randomId;
                imeiMd5 = "noimei_" + randomId;
                cache.put("imei", imei);
                cache.put("imei_md5", imeiMd5);
                cache.put("imei_sha2", imei);
                cache.put("union_id", randomId);
                cache.putBoolean("dumy_imei", true);
                changed = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (changed) {
            cache.save();
        }
        // The EventBus post happens only when an md5 value is known. If imeiMd5 ends up empty, no
        // event is sent.
        if (!TextUtils.isEmpty(imeiMd5)) {
            EventBus.getDefault().post(new EmptyEvent());
        }
    }

    /**
     * The lookup runs through AsyncTaskRunner and init does not wait for it. Right after init,
     * versionName and versionCode may still hold the built-in defaults.
     */
    private static void fetchPackageInfo(Context context) {
        AsyncTaskRunner.executeOnPrimarySafely(new PackageInfoLoader(context), new Void[0]);
    }

    /**
     * Loads this app's PackageInfo in doInBackground and applies it on the main thread in
     * onPostExecute. A failed lookup yields null, which leaves the version fields unchanged.
     */
    private static final class PackageInfoLoader extends AsyncTask<Void, Void, PackageInfo> {

        private Context context;

        public PackageInfoLoader(Context context) {
            this.context = context;
        }

        @Override
        protected PackageInfo doInBackground(Void... params) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return pi;
        }

        @Override
        protected void onPostExecute(PackageInfo pi) {
            super.onPostExecute(pi);
            if (pi != null) {
                versionName = pi.versionName;
                versionCode = pi.versionCode;
                ReportBaseParams.updateVersionInfo(versionCode, versionName);
            }
        }
    }
}
