/*
 * Sends an ad event to an analytics tracker off the calling thread. reportAdEvents drops the call
 * when eventParam is empty; otherwise it queues a background task with the name, parameter and
 * tags. The task looks up a named tracker, builds an ad action with the tags as monitors, attaches
 * the parameter and tracks it under a fixed app key.
 */
package com.bradatro.h2mgc.report;

import app.util.AsyncTaskRunner;
import app.util.AppContext;
import app.base.util.log.Logger;
import app.analytics.tracker.ActionFactory;
import app.analytics.tracker.AdAction;
import app.analytics.tracker.AnalyticsClient;
import app.analytics.tracker.EventTracker;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

public class AdEventReporter {
    public static void reportAdEvents(String eventName, String eventParam, ArrayList<String> tags) {
        if (!TextUtils.isEmpty(eventParam)) {
            AsyncTaskRunner.executeOnPrimarySafely(new AdEventTask(eventName, eventParam, tags), new Void[0]);
        }
    }

    private static final class AdEventTask extends AsyncTask<Void, Void, Void> {
        private String eventName;
        private String eventParam;
        private ArrayList<String> tags;

        /**
         * Copies tags into a list the task owns, so later changes to the caller's list don't reach
         * the queued task. Null or empty tags leave an empty list.
         */
        public AdEventTask(String eventName, String eventParam, ArrayList<String> tags) {
            this.eventName = eventName;
            this.eventParam = eventParam;
            this.tags = new ArrayList<>();
            if (tags != null && !tags.isEmpty()) {
                this.tags.addAll(tags);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AnalyticsClient client = AnalyticsClient.getInstance(AppContext.getAppContext());
                client.setDebugOn(false);

                EventTracker tracker = client.getTracker("systemadsolution_commonadevents");
                // Without a tracker the task ends and nothing is reported.
                if (tracker == null) {
                    return null;
                }

                AdAction action = ActionFactory.newAction(eventName);
                action.addAdMonitor(tags);
                action.addParam("", eventParam);
                tracker.track("com.miui.systemAdSolution", action);
            } catch (Exception e) {
                // Exceptions are logged and swallowed; the task returns null on every path.
                Logger.error("", e);
            }

            return null;
        }
    }
}
