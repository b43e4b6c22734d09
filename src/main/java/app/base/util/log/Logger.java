/*
 * Static wrappers that forward messages and throwables to android.util.Log at info, debug, warn,
 * error and verbose levels. Overloads without a tag use the fixed default, and no other state is
 * kept.
 */
package app.base.util.log;

import android.util.Log;

/**
 * The one logger of the app: every level writes to android.util.Log under the given tag, or "GameCenter".
 */
public class Logger {
	private static final String TAG = "GameCenter";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * Throwable overloads log an empty message together with the throwable, so Log prints its
	 * stack trace under the tag.
	 */
	public static void info(Throwable e) {
		Log.i(TAG, "", e);
	}

	public static void info(String tag, Throwable e) {
		Log.i(tag, "", e);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(Throwable e) {
		Log.d(TAG, "", e);
	}

	public static void debug(String tag, Throwable e) {
		Log.d(tag, "", e);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * Unlike the other levels, warn hands the throwable to Log directly, with no message text.
	 */
	public static void warn(Throwable e) {
		Log.w(TAG, e);
	}

	public static void warn(String tag, Throwable e) {
		Log.w(tag, e);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(Throwable e) {
		Log.e(TAG, "", e);
	}

	public static void error(String tag, Throwable e) {
		Log.e(tag, "", e);
	}

	public static void log(String msg) {
		Log.v(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void log(Throwable e) {
		Log.v(TAG, "", e);
	}

	/**
	 * Gives the same verbose output as log(String).
	 */
	public static void print(String msg) {
		Log.v(TAG, msg);
	}
}
