/*
 * Null-tolerant equality: two nulls match, otherwise a.equals(b) decides.
 */
package app.key;

public final class KeyUtil {
	private KeyUtil() {
	}

	public static boolean bothNullOrEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
