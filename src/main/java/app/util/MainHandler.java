/*
 * Holds one Handler created by init, and getInstance returns null until then. The no-argument
 * Handler constructor binds to the calling thread's Looper, so posted work runs on the thread that
 * called init.
 */
package app.util;

import android.content.Context;
import android.os.Handler;

public class MainHandler extends Handler {
	private static MainHandler instance;
	private Context context;

	private MainHandler(Context context) {
		this.context = context;
	}

	public static MainHandler getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new MainHandler(context);
	}
}
