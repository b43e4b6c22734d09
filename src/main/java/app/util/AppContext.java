/*
 * Process-wide static store that init fills and the getters read. Before init runs, getAppContext
 * and getExtraInfo return null and the flags return false. AppInfo dereferences the context, so
 * init must come first, and a later init overwrites every value.
 */
package app.util;

import android.content.Context;

public class AppContext {
	private static Context appContext;
	private static boolean debugMode;
	private static String extraInfo;
	private static boolean initialized;

	public static String getExtraInfo() {
		return extraInfo;
	}

	public static void init(Context context, boolean debug, String info) {
		AppContext.appContext = context;
		AppContext.debugMode = debug;
		AppContext.extraInfo = info;
		AppContext.initialized = true;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * The app always talks to its production servers.
	 */
	public static boolean isTestEnv() {
		return false;
	}

	public static boolean isInitialized() {
		return AppContext.initialized;
	}
}
