/*
 * Takes the major and minor numbers from an incremental string shaped like V12.5.1.0.ABCDEFG and
 * ignores the rest. The first match is cached, and versions are ordered by one packed integer.
 * isSystemVersionBefore returns the caller's default whenever no system version can be parsed.
 */
package app.account.util;

import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiuiVersionCode implements Comparable<MiuiVersionCode> {
	/**
	 * Four dot-separated numbers after a leading V, then exactly seven uppercase letters; only the
	 * first two numbers are captured.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("^V(\\d+)\\.(\\d+)\\.\\d+\\.\\d+\\.[A-Z]{7}$");
	private static volatile MiuiVersionCode instance = null;

	public final int major;
	public final int minor;

	public MiuiVersionCode(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public static MiuiVersionCode getSystemVersion() {
		// Only a successful parse is cached, so a failed parse is retried on each later call.
		if (instance != null) {
			return instance;
		}
		final String incremental = Build.VERSION.INCREMENTAL;
		if (incremental == null) {
			return null;
		}
		Matcher matcher = VERSION_PATTERN.matcher(incremental);
		if (!matcher.matches()) {
			return null;
		}
		int major = Integer.valueOf(matcher.group(1));
		int minor = Integer.valueOf(matcher.group(2));
		instance = new MiuiVersionCode(major, minor);
		return instance;
	}

	/**
	 * return true if system below `vc`, or `defValue` if unknown system version
	 */
	public static boolean isSystemVersionBefore(MiuiVersionCode vc, boolean defValue) {
		MiuiVersionCode systemVersion = getSystemVersion();
		if (systemVersion == null) {
			return defValue;
		}
		// Example: system V12.5 against vc 13.0 compares 1205 with 1300, giving true.
		return systemVersion.compareTo(vc) < 0;
	}

	private int encode() {
		// Example: 12.5 encodes as 1205, and 13.0 as 1300.
		return major * 100 + minor;
	}

	@Override
	public int compareTo(MiuiVersionCode another) {
		if (another == null) {
			throw new IllegalArgumentException("another == null");
		}
		// A null argument throws IllegalArgumentException rather than being ordered.
		return this.encode() - another.encode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MiuiVersionCode)) return false;

		MiuiVersionCode that = (MiuiVersionCode) o;

		if (major != that.major) return false;
		// Equality and hashCode use the same two fields that encode packs.
		return minor == that.minor;
	}

	@Override
	public int hashCode() {
		int result = major;
		result = 31 * result + minor;
		return result;
	}

}
