/*
 * A background task that sends one online-state request carrying a session id, the cached service
 * token and device identifiers. It makes no request when the network is unavailable or no token is
 * cached. The result of the request is not examined.
 */
package com.bradatro.h2mgc.task;

import app.net.http.ConfigCache;
import app.net.http.HttpClient;
import app.util.AppContext;
import app.util.NetworkUtils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bradatro.h2mgc.util.DeviceInfo;

public class OnlineStatReporter extends AsyncTask<Void, Void, Void> {
    private String session;

    public OnlineStatReporter(String session) {
        this.session = session;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
            return null;
        } else {
            String serviceToken = ConfigCache.getInstance().get("tg_service_token");
            if (TextUtils.isEmpty(serviceToken)) {
                return null;
            } else {
                HttpClient client = new HttpClient("https://api.stats.example/stat/statistics/onlineApp");
                client.addParam("serviceToken", serviceToken);
                // OnlineReporter creates this id once, when its instance is built, so every
                // heartbeat from that instance carries the same session.
                client.addParam("session", this.session);
                client.addParam("fromApp", "tinygame");
                client.addParam("imeiMd5", DeviceInfo.imeiMd5);
                client.addParam("androidId", DeviceInfo.androidId);
                client.addParam("appVersion", DeviceInfo.versionName);
                client.requestWithParams();
                return null;
            }
        }
    }
}
