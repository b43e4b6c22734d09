/*
 * Holds one process-wide push state: app id and key, the context, and a registration status. The
 * status becomes Reging when O.c returns without throwing, then Succ or None depending on the
 * receiver's results. init must run first, because getInstance returns null until then, and each
 * init replaces the instance. Once Succ is set, the two alias methods call O.d for the device id
 * and for the stored huyu_uuid. Each skips the call when ConfigCache shows the same alias saved
 * less than 14 days ago.
 */
package com.bradatro.h2mgc.mipush;

import app.net.http.ConfigCache;

import android.content.Context;
import android.text.TextUtils;

import com.bradatro.h2mgc.util.DeviceInfo;
import com.xiaomi.mipush.sdk.O;

public class PushManager {
    /**
     * Written by init and read by getInstance without a lock; volatile makes a newly assigned
     * instance visible to other threads.
     */
    private static volatile PushManager instance = null;
    private String appId;
    private String appKey;
    private Context context;
    private RegStatus regStatus = RegStatus.None;

    public enum RegStatus {
        None,
        Reging,
        Succ
    }

    /**
     * If O.c throws, the status stays None, so a later register() tries again.
     */
    private PushManager(Context context, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.context = context;
        try {
            O.c(this.context, this.appId, this.appKey);
            this.regStatus = RegStatus.Reging;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static PushManager getInstance() {
        return instance;
    }

    public static void init(Context context, String appId, String appKey) {
        instance = new PushManager(context, appId, appKey);
    }

    /**
     * Setting Succ runs both alias checks at once; any other value is only stored.
     */
    public void setRegStatus(RegStatus regStatus) {
        this.regStatus = regStatus;
        if (regStatus == RegStatus.Succ) {
            setAliasIfNeeded();
            setUuidAliasIfNeeded();
        }
    }

    /**
     * The key "alias_day_<alias>" is overwritten on each save, so only the latest time per alias
     * is kept.
     */
    public void saveAliasDay(String alias) {
        ConfigCache config = ConfigCache.getInstance();
        // Stored as "<alias>_<millis>", the format read back by the alias checks
        config.put("alias_day_" + alias, alias + "_" + System.currentTimeMillis());
        config.saveAsync();
    }

    /**
     * Does nothing while the status is Reging or Succ, so repeated calls don't call O.c again.
     */
    public void register() {
        if (this.regStatus == RegStatus.None) {
            try {
                O.c(this.context, this.appId, this.appKey);
                this.regStatus = RegStatus.Reging;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when the status is Succ and the device id is neither empty nor "0". Any exception
     * in the check is printed and swallowed.
     */
    public void setAliasIfNeeded() {
        boolean skip = false;
        if (this.regStatus == RegStatus.Succ) {
            try {
                String alias = DeviceInfo.imeiMd5;
                if (!TextUtils.isEmpty(alias)) {
                    if (TextUtils.equals(alias, "0")) {
                        return;
                    }
                    String saved = ConfigCache.getInstance().get("alias_day_" + alias);
                    if (!TextUtils.isEmpty(saved)) {
                        // The value "<alias>_<millis>" is split on its last "_", so an alias that
                        // itself holds "_" (the "noimei_..." id) still matches.
                        String[] split = saved.split("_(?=[^_]*$)");
                        if (split != null && split.length >= 2) {
                            long time = 0;
                            try {
                                // A saved time that fails to parse leaves time at 0, which falls
                                // outside the 14 days, so O.d is called again.
                                time = Long.parseLong(split[1]);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // Skip if this alias was set within the last 14 days
                            if (TextUtils.equals(split[0], alias) && time + 1209600000 > System.currentTimeMillis()) {
                                skip = true;
                            }
                        }
                    }
                    if (!skip) {
                        O.d(this.context, alias, null);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the same 14-day check as setAliasIfNeeded for the huyu_uuid value from ConfigCache,
     * without the "0" exclusion.
     */
    public void setUuidAliasIfNeeded() {
        boolean skip = false;
        if (this.regStatus == RegStatus.Succ) {
            try {
                String uuid = ConfigCache.getInstance().get("huyu_uuid");
                if (!TextUtils.isEmpty(uuid)) {
                    String saved = ConfigCache.getInstance().get("alias_day_" + uuid);
                    if (!TextUtils.isEmpty(saved)) {
                        String[] split = saved.split("_(?=[^_]*$)");
                        if (split != null && split.length >= 2) {
                            long time = 0;
                            try {
                                time = Long.parseLong(split[1]);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // Skip if this alias was set within the last 14 days
                            if (TextUtils.equals(split[0], uuid) && time + 1209600000 > System.currentTimeMillis()) {
                                skip = true;
                            }
                        }
                    }
                    if (!skip) {
                        O.d(this.context, uuid, null);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
