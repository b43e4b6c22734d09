/*
 * Sends click reports through the reporting library's builder. Each method wraps the clicked
 * item's name in a JSON parameter and sends an EVENT_CLICK report with the page and the referring
 * page. The variants add a game id and, in the last one, a developer app id. A JSONException while
 * building the parameter is printed, and no report is sent.
 */
package com.bradatro.h2mgc.report;

import com.belsanex.reporter.model.Report;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickReporter {
    public static void reportClick(String pageRef, String page, String name) {
        try {
            JSONObject param = new JSONObject();
            param.put("name", name);
            (new Report.Builder()).setEvent("EVENT_CLICK").setPage(page).setPageRef(pageRef).setEventParam(param)
                    .create().send();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void reportClickGame(String pageRef, String page, String gameId, String name) {
        try {
            JSONObject param = new JSONObject();
            param.put("name", name);
            (new Report.Builder()).setEvent("EVENT_CLICK").setPage(page).setPageRef(pageRef).setGameId(gameId)
                    .setEventParam(param).create().send();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void reportClickDevApp(String pageRef, String page, String gameId, String name, String devAppId) {
        try {
            JSONObject param = new JSONObject();
            param.put("name", name);
            (new Report.Builder()).setEvent("EVENT_CLICK").setPage(page).setPageRef(pageRef).setGameId(gameId).setDevAppId(devAppId)
                    .setEventParam(param).create().send();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
