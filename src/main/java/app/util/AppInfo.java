package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppInfo {
	/**
	 * Makes a new formatter on each call, since SimpleDateFormat is not thread-safe. Uses the
	 * default time zone.
	 */
	public static String getTodayString() {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}

	public static String formatDate(long date) {
		return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(date));
	}

	/**
	 * The app's version code as text; 0 when the package manager does not know it.
	 */
	public static String getVersion() {
		Context context = AppContext.getAppContext();
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/**
	 * Names the data of this install's version, so data of another version is not read back.
	 */
	public static String getId() {
		return AppContext.getAppContext().getPackageName() + "_" + getVersion();
	}

	/**
	 * A fresh, non-empty tag marking that the account cookies were generated.
	 */
	public static String createAccountTag() {
		return String.valueOf(System.currentTimeMillis());
	}
}
