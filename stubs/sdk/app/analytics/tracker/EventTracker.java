package app.analytics.tracker;

import android.util.Log;

/**
 * Stand-in for the ad-analytics SDK's tracker: logs each action under its config name.
 */
public class EventTracker {
    private final String config;

    EventTracker(String config) {
        this.config = config;
    }

    public void track(String packageName, AdAction action) {
        Log.i("AdAnalytics", config + " " + packageName + " " + action);
    }
}
