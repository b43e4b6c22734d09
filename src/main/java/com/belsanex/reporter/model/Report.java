/*
 * Collects one statistics event as JSON. Each Builder setter puts a key into a single JSONObject,
 * create() hands that same object to a Report, and send() adds the version keys to it and logs its
 * text.
 */
package com.belsanex.reporter.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.util.log.Logger;

/**
 * One statistics event (page view, click, pay...) with the page and game it concerns.
 * send() writes it through the Logger with the base parameters of the app.
 */
public class Report {
    private static final String TAG = "Report";
    /**
     * This is the Builder's own object, not a copy, so setters called after create() still change
     * this report; send() also writes into it.
     */
    private final JSONObject data;

    private Report(JSONObject data) {
        this.data = data;
    }

    /**
     * Sending twice rewrites the same version keys and logs the event again.
     */
    public void send() {
        Logger.info(TAG, ReportBaseParams.appendTo(data).toString());
    }

    public static class Builder {
        private final JSONObject data = new JSONObject();

        /**
         * A put that throws is logged and skipped, so the chain goes on with that key left out.
         */
        private Builder put(String key, Object value) {
            try {
                data.put(key, value);
            } catch (JSONException e) {
                Logger.error(TAG, e);
            }
            return this;
        }

        public Builder setEvent(String event) {
            return put("event", event);
        }

        public Builder setPage(String page) {
            return put("page", page);
        }

        public Builder setPageRef(String pageRef) {
            return put("pageRef", pageRef);
        }

        public Builder setGameId(String gameId) {
            return put("gameId", gameId);
        }

        public Builder setDevAppId(String devAppId) {
            return put("devAppId", devAppId);
        }

        public Builder setEventParam(JSONObject eventParam) {
            return put("eventParam", eventParam);
        }

        public Builder setTrace(String trace) {
            return put("trace", trace);
        }

        public Builder setChannel(String channel) {
            return put("channel", channel);
        }

        public Report create() {
            return new Report(data);
        }
    }
}
