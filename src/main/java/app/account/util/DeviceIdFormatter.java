/*
 * Reads the id from IdProvider's shared instance and formats it as a long through
 * AppInfo.formatDate.
 */
package app.account.util;

public class DeviceIdFormatter {

  public static String getDeviceIdString() {
    return formatId(IdProvider.getInstance().getId());
  }

  public static String formatId(long beginUTCTime) {
    return app.util.AppInfo.formatDate(beginUTCTime);
  }
}
