/*
 * Asks a settings endpoint whether a newer webkit package exists and, if so, opens the upgrade
 * screen with its details. doInBackground parses the response's data object, keeps size and
 * version in fields and returns the download url. onPostExecute, on the main thread, compares that
 * version with a value in ConfigCache. It launches UpgradeWebkitActivity with the title, size,
 * version, url and target path only when the remote version is higher and the Activity still
 * exists.
 */
package com.bradatro.h2mgc.task;

import app.net.http.ConfigCache;
import app.net.http.HttpClient;
import app.util.AppInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bradatro.h2mgc.ui.miuiwebkit.UpgradeWebkitActivity;
import com.bradatro.h2mgc.util.LaunchUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WebkitUpgradeChecker extends AsyncTask<Void, Void, String> {
    private String size;
    private String targetPath;
    private String title;
    private int version = 0;
    /**
     * A weak reference doesn't keep the Activity from being collected; if it is gone by
     * onPostExecute, nothing is launched.
     */
    private WeakReference<Activity> activityRef;

    public WebkitUpgradeChecker(Activity activity, String title, String targetPath) {
        this.title = title;
        this.activityRef = new WeakReference<>(activity);
        this.targetPath = targetPath;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpClient client = new HttpClient("https://app.gamesettings.example/contentapi/gamecenter/setting/page?id=10245");
        client.setUseGet(true);
        if (client.requestWithParams() == HttpClient.ResultCode.OK) {
            ConfigCache config = ConfigCache.getInstance();
            config.put("", AppInfo.getVersion());
            config.save();
            String response = client.getResponse();

            try {
                // Any parse failure, including a missing data object, ends in the catch and
                // returns null, so onPostExecute does nothing.
                JSONObject data = (new JSONObject(response)).optJSONObject("data");
                this.size = data.optString("size");
                // optInt falls back to 0 when version is absent; size and version are read here so
                // onPostExecute can use them on the main thread.
                this.version = data.optInt("version");
                return data.optString("url");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String url) {
        super.onPostExecute(url);
        if (!TextUtils.isEmpty(url)) {
            if (this.activityRef.get() != null) {
                ConfigCache config = ConfigCache.getInstance();
                // When the stored value is at least the remote version, for example 5 against 5,
                // no screen opens and the stored value is overwritten with the app's version.
                if (config.getInt("", 0) >= this.version) {
                    config.put("", AppInfo.getVersion());
                    config.save();
                    return;
                }

                Intent intent = new Intent(this.activityRef.get(), UpgradeWebkitActivity.class);
                intent.putExtra("", this.title);
                intent.putExtra("miui_webkit_size", this.size);
                intent.putExtra("miui_webkit_version", this.version);
                intent.putExtra("miui_webkit_url", url);
                intent.putExtra("miui_webkit_target_path", this.targetPath);
                LaunchUtils.startActivitySafe(this.activityRef.get(), intent);
            }
        }
    }
}
