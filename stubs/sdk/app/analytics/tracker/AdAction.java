package app.analytics.tracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad-analytics SDK's action: an event name with its monitor URLs and parameters.
 */
public class AdAction {
    private final String eventName;
    private final List<String> monitors = new ArrayList<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    AdAction(String eventName) {
        this.eventName = eventName;
    }

    public void addAdMonitor(ArrayList<String> urls) {
        monitors.addAll(urls);
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        return eventName + " " + params + " " + monitors;
    }
}
