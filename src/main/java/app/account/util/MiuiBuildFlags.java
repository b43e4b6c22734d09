/*
 * Reads boolean flags from the miui.os.Build class by reflection, so callers also work on systems
 * without that class. Each lookup falls back to the caller's default when the class or field is
 * missing or cannot be accessed.
 */
package app.account.util;

import java.lang.reflect.Field;

public class MiuiBuildFlags {
	// Reads a static boolean flag of miui.os.Build by reflection; defValue if it is not available.
	private static boolean readBuildFlag(String flagName, boolean defValue) {
		Class<?> buildClass = null;
		try {
			buildClass = Class
					.forName("miui.os.Build");
		} catch (ClassNotFoundException e) {
			return defValue;
		}

		boolean v;
		try {
			Field f = buildClass.getField(flagName);
			// The null receiver reads the static field; unboxing gives the primitive result.
			v = (Boolean) f.get(null);
		} catch (IllegalAccessException e) {
			return defValue;
		} catch (NoSuchFieldException e) {
			return defValue;
		}
		return v;
	}

	public static boolean isAlphaBuild(boolean defValue) {
		return readBuildFlag("IS_ALPHA_BUILD", defValue);
	}

	public static boolean isDevelopmentNotAlpha(boolean defValue) {
		// Both lookups share one default, so when the class is missing the result is defValue &&
		// !defValue, which is false for either default.
		boolean isDev = isDevelopmentVersion(defValue);
		boolean isAlpha = isAlphaBuild(defValue);
		return isDev && (!isAlpha);
	}

	public static boolean isStableVersion(boolean defValue) {
		return readBuildFlag("IS_STABLE_VERSION", defValue);
	}

	private static boolean isDevelopmentVersion(boolean defValue) {
		return readBuildFlag("IS_DEVELOPMENT_VERSION", defValue);
	}
}
