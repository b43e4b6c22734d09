/*
 * Asks the game-center server, off the main thread, to bind a visitor session to the signed-in
 * account, then reports to a callback on the main thread. doInBackground sends both service tokens
 * with loginType 3 as a GET and parses the body as JSON. A non-OK result or a parse failure gives
 * null. Codes 200 or 7421 with a data object yield a new TinyAccountInfo that carries the new id
 * and token plus the old visitor token.
 */
package com.bradatro.h2mgc.account.xiaomi;

import android.os.AsyncTask;
import android.util.Log;

import app.net.http.HttpClient;

import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.TinyAccountInfo;
import com.miui.webkit_api.ValueCallback;

import org.json.JSONObject;

public class BindVisitorTask extends AsyncTask<Void, Void, JSONObject> {

    private TinyAccountInfo accountInfo;
    private ValueCallback<TinyAccountInfo> callback;

    public BindVisitorTask(TinyAccountInfo accountInfo, ValueCallback<TinyAccountInfo> callback) {
        this.accountInfo = accountInfo;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        // With no callback nothing is reported, and the login-success hook below is skipped too.
        if (callback == null) {
            return;
        }

        if (jsonObject == null) {
            callback.onReceiveValue(null);
            return;
        }

        int code = jsonObject.optInt("code");
        TinyAccountInfo tinyAccountInfo = null;
        // Any other code, or a missing data object, reaches the callback as null, just like a
        // network failure.
        if (code == 200 || code == 7421) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                boolean isBind = data.optBoolean("bind", false);
                // optLong returns 0 when newUuid is absent, so the id becomes the string "0".
                String newId = String.valueOf(data.optLong("newUuid"));
                String newToken = data.optString("newToken");
                tinyAccountInfo = new TinyAccountInfo(newId, newToken);
                tinyAccountInfo.visitorToken = accountInfo.visitorToken;

                // An unbound result sets useLocal and does not call onLoginSucceeded. Only a bound
                // one does.
                tinyAccountInfo.useLocal = !isBind;

                if (isBind) {
                    LoginManager.getInstance().onLoginSucceeded(tinyAccountInfo);
                }
            }
        }
        callback.onReceiveValue(tinyAccountInfo);
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        HttpClient httpClient = new HttpClient("https://api.gamecenter.example/stat/login/account/serviceToken");
        httpClient.setUseGet(true);
        httpClient.addParam("serviceToken", accountInfo.serviceToken);
        httpClient.addParam("loginType", String.valueOf(3));
        httpClient.addParam("visitorsServiceToken", accountInfo.visitorToken);
        if (httpClient.requestWithParams() != HttpClient.ResultCode.OK) {
            return null;
        }
        String response = httpClient.getResponse();
        try {
            Log.d("XXX", "bindVisitor response received");
            return new JSONObject(response);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
}
