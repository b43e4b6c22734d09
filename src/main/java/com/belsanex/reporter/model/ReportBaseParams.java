package com.belsanex.reporter.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters that every report carries: the app's version.
 */
public class ReportBaseParams {
    private static int versionCode;
    private static String versionName;

    public static void updateVersionInfo(int code, String name) {
        versionCode = code;
        versionName = name;
    }

    static JSONObject appendTo(JSONObject data) {
        try {
            data.put("versionCode", versionCode);
            data.put("versionName", versionName);
        } catch (JSONException e) {
            // both values are plain, so this does not happen
        }
        return data;
    }
}
