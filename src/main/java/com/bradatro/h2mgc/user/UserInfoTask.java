/*
 * Fetches the user's base info over HTTP on a background thread and parses the body as JSON. On
 * the main thread it wraps the result in a UserWallet and hands it to the callback. A non-OK
 * request or an unparsable body yields null, and that reaches the callback as a null wallet.
 */
package com.bradatro.h2mgc.user;

import app.net.http.ConfigCache;
import app.net.http.HttpClient;
import app.base.util.log.Logger;

import android.os.AsyncTask;

import org.json.JSONObject;

public class UserInfoTask extends AsyncTask<Void, Void, JSONObject> {
    private UserInfoCallback mCallback;

    public UserInfoTask(UserInfoCallback callback) {
        mCallback = callback;
    }

    @Override
    protected JSONObject doInBackground(Void... v) {
        HttpClient request = new HttpClient("https://api.gamehub.example/stat/user/getBaseUserInfo");
        request.addParam("serviceToken", ConfigCache.getInstance().get("tg_service_token"));
        request.addParam("fromApp", "tiny_game");
        // Any result other than OK is treated as failure before the body is read.
        if (request.requestWithParams() != HttpClient.ResultCode.OK) {
            return null;
        }

        try {
            return new JSONObject(request.getResponse());
        } catch (Throwable t) {
            Logger.info(t);
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject resObj) {
        super.onPostExecute(resObj);

        // A null response stays null rather than becoming an all-zero wallet, so callers can tell
        // a failure from empty balances.
        UserWallet userWallet = resObj != null ? new UserWallet(resObj) : null;
        if (mCallback != null) {
            mCallback.onUserInfo(userWallet);
        }
    }
}
