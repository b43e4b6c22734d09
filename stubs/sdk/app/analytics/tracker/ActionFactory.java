package app.analytics.tracker;

/**
 * Stand-in for the ad-analytics SDK's action factory.
 */
public class ActionFactory {
    public static AdAction newAction(String eventName) {
        return new AdAction(eventName);
    }
}
