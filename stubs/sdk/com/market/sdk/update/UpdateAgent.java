// Stand-in for the app market's self-update service (the market SDK's update agent): asks the
// market's update server whether a newer version of this app is out. The request goes through the
// app's server setting (HttpClient.resolveUrl), so here the backend stand-in answers it.
package com.market.sdk.update;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.net.http.HttpClient;

public class UpdateAgent {
    public static final String CHECK_URL = "https://update.market.example/updates/check";

    /** The newer version on offer. */
    public static class UpdateInfo {
        public final int versionCode;
        public final String versionName;

        UpdateInfo(int versionCode, String versionName) {
            this.versionCode = versionCode;
            this.versionName = versionName;
        }
    }

    /** Blocking. The newer version, or null when there is none or the check failed. */
    public static UpdateInfo check(Context context) {
        HttpURLConnection connection = null;
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            String url = CHECK_URL + "?packageName=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                    + "&versionCode=" + versionCode;
            connection = (HttpURLConnection) new URL(HttpClient.resolveUrl(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            JSONObject data = new JSONObject(body.toString("UTF-8")).optJSONObject("data");
            if (data == null || data.optInt("versionCode") <= versionCode) {
                return null;
            }
            return new UpdateInfo(data.optInt("versionCode"), data.optString("versionName"));
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
