package app.util;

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
}
