/*
 * Parses Build.VERSION.INCREMENTAL as major.minor.patch and caches the first parse that succeeds.
 * Versions are compared by packing the three parts into one integer. isSystemVersionBefore joins
 * the two steps and returns the caller's default when the string is absent or does not match.
 */
package app.account.util;

import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiuiSemVersion implements Comparable<MiuiSemVersion> {
	/**
	 * One-digit major, then one- or two-digit minor and patch: "9.12.3" matches, while "10.1.1"
	 * and "9.123.0" do not.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d)\\.(\\d{1,2})\\.(\\d{1,2})$");
	/**
	 * Set only on a successful parse, so a missing or non-matching string is parsed again on every
	 * call and gives null each time.
	 */
	private static volatile MiuiSemVersion instance = null;

	public final int major;
	public final int minor;
	public final int patch;

	public MiuiSemVersion(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public static MiuiSemVersion getSystemVersion() {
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
		int patch = Integer.valueOf(matcher.group(3));
		instance = new MiuiSemVersion(major, minor, patch);
		return instance;
	}

	/**
	 * return true if system below `vc`, or `defValue` if unknown system version
	 */
	public static boolean isSystemVersionBefore(MiuiSemVersion vc, boolean defValue) {
		MiuiSemVersion systemVersion = getSystemVersion();
		if (systemVersion == null) {
			return defValue;
		}
		// A null vc makes compareTo throw, even when the system version is known.
		return systemVersion.compareTo(vc) < 0;
	}

	private int encode() {
		// Example: 9.12.3 becomes 90000 + 1200 + 3 = 91203; for parsed values, the two-digit cap
		// keeps each part inside its factor of 100.
		return major * 10000 + minor * 100 + patch;
	}

	@Override
	public int compareTo(MiuiSemVersion another) {
		if (another == null) {
			throw new IllegalArgumentException("another == null");
		}
		// The result is negative, zero or positive as this version is older, equal or newer; for
		// parsed values the encodings stay below 100000.
		return this.encode() - another.encode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MiuiSemVersion)) return false;

		MiuiSemVersion that = (MiuiSemVersion) o;

		if (major != that.major) return false;
		if (minor != that.minor) return false;
		return patch == that.patch;
	}

	@Override
	public int hashCode() {
		int result = major;
		result = 31 * result + minor;
		result = 31 * result + patch;
		return result;
	}

}
