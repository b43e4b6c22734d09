/*
 * Turns a received push message into click handling. The constructor reads a JSON body from the
 * message. handleClick then either starts an update check or opens the body's URL, and reports the
 * click with the parsed trace, push id and game id.
 */
package com.bradatro.h2mgc.mipush;

import app.util.AppContext;
import app.util.AsyncTaskRunner;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belsanex.reporter.model.Report;
import com.bradatro.h2mgc.channel.ChannelManager;
import com.bradatro.h2mgc.update.UpdateCheckTask;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.xiaomi.mipush.sdk.S;

import org.json.JSONObject;

public class PushMessage {
    private String gameId;
    private String traceId;
    private int type;
    private String url;
    private int display;
    private long pushId;

    /**
     * Fields keep their defaults (null or 0) when the message or its c() content is empty. A JSON
     * parse error after gameId is set leaves the remaining fields unset. Missing keys give "" for
     * strings and 0 for numbers through the opt getters.
     */
    public PushMessage(S message) {
        if (message != null) {
            String content = message.c();
            if (!TextUtils.isEmpty(content)) {
                this.gameId = message.f();
                try {
                    JSONObject json = new JSONObject(content);
                    this.traceId = json.optString("traceId");
                    this.type = json.optInt("type");
                    this.url = json.optString("url");
                    this.display = json.optInt("display");
                    this.pushId = json.optLong("pushId");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty url, including a missing "url" key, does nothing and sends no report. The page is
     * "push_" plus pushId, for example "push_0" when the key was absent.
     */
    public void handleClick() {
        if (!TextUtils.isEmpty(this.url)) {
            if (TextUtils.equals("tinygamecenter://upgrade", this.url)) {
                AsyncTaskRunner.executeOnPrimarySafely(new UpdateCheckTask(AppContext.getAppContext()), new Void[0]);
            } else {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(this.url));
                // Tags the opened screen as launched from a push, for its own reporting.
                intent.putExtra("com.bradatro.h2mgc.rprt_from_app", "com.bradatro.h2mgc.rprt_from_push");
                LaunchUtils.startActivitySafe(AppContext.getAppContext(), intent);
            }
            new Report.Builder().setEvent("EVENT_CLICK").setTrace(this.traceId).setPage("push_" + this.pushId).setGameId(this.gameId).setChannel(ChannelManager.getInstance().getChannel()).create().send();
        }
    }
}
