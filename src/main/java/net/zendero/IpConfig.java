/*
 * Process-wide tuning values held in static fields. They start from defaults and can be overridden
 * all at once by load or one at a time by the setters. Package code reads them through getters, so
 * any change applies to every later read.
 */
package net.zendero;

import android.app.AlarmManager;

public class IpConfig {
    /**
     * Defaults are one hour for cached IPs and seven days for backup lists, in milliseconds like
     * the AlarmManager intervals they use.
     */
    private static long cachedIpExpireDuration = AlarmManager.INTERVAL_HOUR;
    private static long backupIpListExpireDuration = AlarmManager.INTERVAL_DAY * 7;
    private static long pingThreshold = 0;
    /**
     * PingTask multiplies each measured ping time by this coefficient before comparing it with its
     * threshold.
     */
    private static long pingTimeCoefficient = 2;

    static long getBackupIpListExpireDuration() {
        return backupIpListExpireDuration;
    }

    static void setBackupIpListExpireDuration(long backupIpListExpireDuration) {
        IpConfig.backupIpListExpireDuration = backupIpListExpireDuration;
    }

    /**
     * Each loader method receives the current value as its default, so a loader keeps a field by
     * returning that argument. A null loader leaves all four fields unchanged.
     */
    public static void load(CacheConfigLoader loader) {
        if (loader != null) {
            cachedIpExpireDuration = loader.loadCachedIpExpireDuration(cachedIpExpireDuration);
            backupIpListExpireDuration = loader.loadBackupIpListExpireDuration(backupIpListExpireDuration);
            pingThreshold = loader.loadPingThreshold(pingThreshold);
            pingTimeCoefficient = loader.loadPingTimeCoefficient(pingTimeCoefficient);
        }
    }

    static long getCachedIpExpireDuration() {
        return cachedIpExpireDuration;
    }

    static void setCachedIpExpireDuration(long cachedIpExpireDuration) {
        IpConfig.cachedIpExpireDuration = cachedIpExpireDuration;
    }

    static long getPingThreshold() {
        return pingThreshold;
    }

    static void setPingThreshold(long pingThreshold) {
        IpConfig.pingThreshold = pingThreshold;
    }

    static long getPingTimeCoefficient() {
        return pingTimeCoefficient;
    }

    static void setPingTimeCoefficient(long pingTimeCoefficient) {
        IpConfig.pingTimeCoefficient = pingTimeCoefficient;
    }

}
