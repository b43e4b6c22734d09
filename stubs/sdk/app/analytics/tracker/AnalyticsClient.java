package app.analytics.tracker;

import android.content.Context;

/**
 * Stand-in for the system ad-analytics SDK, which is not served here: its trackers write each
 * event to the log instead of sending it.
 */
public class AnalyticsClient {
    private static AnalyticsClient instance;
    private boolean debugOn;

    public static synchronized AnalyticsClient getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsClient();
        }
        return instance;
    }

    public void setDebugOn(boolean debugOn) {
        this.debugOn = debugOn;
    }

    public EventTracker getTracker(String config) {
        return new EventTracker(config);
    }
}
