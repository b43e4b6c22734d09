/*
 * Installs itself as the default uncaught-exception handler when constructed. Each crash is
 * forwarded to the handler it replaced, and then the process is killed.
 */
package app.util;

import android.content.Context;

/**
 * java异常捕获器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Context context) {
		this.context = context;
		// Read before this handler is installed; otherwise the previous handler would be lost and
		// forwarding would call back into this one.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private void handleCrash(Thread thread, Context context, Throwable throwable) {
		try {
			if(defaultHandler != null) {
				defaultHandler.uncaughtException(thread, throwable);
			}

			// The kill runs even when no previous handler existed, and any error here is
			// swallowed.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1001);
		}
		catch(Throwable ignored) {}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if(throwable == null) {
			return;
		}

		handleCrash(thread, this.context, throwable);
	}
}
