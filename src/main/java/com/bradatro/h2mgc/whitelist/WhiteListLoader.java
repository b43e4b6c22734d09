/*
 * Loads a URL whitelist and referer mappings into RefererManager, either from a copy cached in
 * default preferences or from the server. In cache mode, an empty cache starts a second loader in
 * network mode, and the current one stops. In network mode, a non-empty response is stored in
 * preferences before it is parsed. Parsing adds every entry of "list" to the whitelist, then maps
 * each "referlist" object's url to its origin.
 */
package com.bradatro.h2mgc.whitelist;

import app.util.AsyncTaskRunner;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.net.http.HttpClient;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.webkit.RefererManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhiteListLoader extends AsyncTask<Void, Void, Void> {
    private boolean useCache = false;

    public WhiteListLoader(boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpClient client = null;
        String response = null;
        if (this.useCache) {
            response = GameCenterUtil.getDefaultPrefs().getString("tinygame_v2_html_url_white_list", "");
            if (TextUtils.isEmpty(response)) {
                // nothing cached yet, fetch the list from the server
                AsyncTaskRunner.executeOnPrimarySafely(new WhiteListLoader(false), new Void[0]);
            }
        } else {
            client = new HttpClient("https://app.gamecenter.example/contentapi/page/json/data/8371");
            client.setUseGet(true);
            if (client.requestWithParams() == HttpClient.ResultCode.OK) {
                // A failed request leaves response null, so neither the preference nor
                // RefererManager changes.
                response = client.getResponse();
            }

            if (!TextUtils.isEmpty(response)) {
                // The raw text is stored before parsing, so the next cache-mode load parses
                // exactly this response.
                GameCenterUtil.putPreference("tinygame_v2_html_url_white_list", response);
            }
        }

        if (TextUtils.isEmpty(response)) {
            return null;
        } else {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray whiteArray = json.optJSONArray("list");
                // A missing or empty list ends parsing before any referer mappings are read, even
                // if referlist has entries.
                if (whiteArray == null || whiteArray.length() == 0) {
                    return null;
                }

                ArrayList<String> whiteList = new ArrayList<>(whiteArray.length());

                int index;
                for (index = 0; index < whiteArray.length(); ++index) {
                    whiteList.add(whiteArray.optString(index));
                }


                RefererManager.getInstance().addWhitelist(whiteList);
                JSONArray referArray = json.optJSONArray("referlist");
                if (referArray == null || referArray.length() == 0) {
                    return null;
                }

                for (index = 0; index < referArray.length(); ++index) {
                    JSONObject item = referArray.optJSONObject(index);
                    // Entries that are not JSON objects are skipped.
                    if (item != null) {
                        RefererManager.getInstance().putMapping(item.optString("url"), item.optString("origin"));
                    }
                }
            } catch (Throwable e) {
                // A parse failure is printed, and whitelist entries already added stay in
                // RefererManager.
                e.printStackTrace();
            }

            return null;
        }
    }

}
