/*
 * Every method has an empty body, so calls have no effect and any arguments, null included, are
 * ignored.
 */
package app.key.pool;

/**
 * 调试日志入口, 此版本中均为空实现
 */
public final class DebugLog {
	public static void logEmpty() {
	}

	public static void logMessage(String message) {
	}

	public static void logValue(String key, Object value) {
	}

	public static void logFormat(String key, Object token, Object user, Object pass) {
	}
}
