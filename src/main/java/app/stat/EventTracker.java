package app.stat;

import app.base.util.log.Logger;

/**
 * Counts user actions by category; each event is written to the log.
 */
public class EventTracker {
	private static final String TAG = "EventTracker";

	public static void trackEvent(String category, String action) {
		Logger.info(TAG, category + ":" + action);
	}
}
