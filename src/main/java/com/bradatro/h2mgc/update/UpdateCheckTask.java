package com.bradatro.h2mgc.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import app.base.util.log.Logger;
import app.net.http.HttpClient;

import com.bradatro.h2mgc.util.DeviceInfo;
import com.bradatro.h2mgc.util.LaunchUtils;

import org.json.JSONObject;

/**
 * The app's self-update check, run when a push asks for it (tinygamecenter://upgrade): asks the
 * market's update service whether a newer version of this app is out and, when there is one, opens
 * the app's page in the market to install it.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;

    public UpdateCheckTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpClient client = new HttpClient("https://update.market.example/updates/check");
        client.setUseGet(true);
        client.addParam("packageName", context.getPackageName());
        client.addParam("versionCode", String.valueOf(DeviceInfo.versionCode));
        if (HttpClient.ResultCode.OK == client.requestWithParams()) {
            try {
                JSONObject data = new JSONObject(client.getResponse()).optJSONObject("data");
                return data != null && data.optInt("versionCode") > DeviceInfo.versionCode;
            } catch (Throwable t) {
                Logger.error(t);
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean newer) {
        if (!newer) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        LaunchUtils.startActivitySafe(context, intent);
    }
}
