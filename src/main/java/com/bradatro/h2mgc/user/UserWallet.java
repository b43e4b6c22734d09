/*
 * Holds two long balances read from the "data" object of a JSON response. A null response or a
 * missing "data" object leaves both at zero.
 */
package com.bradatro.h2mgc.user;

import org.json.JSONObject;

public class UserWallet {
    public long comicsMoney;
    public long comicsNumber;

    public UserWallet(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }

        // optLong gives 0 when the key is absent or its value can't be read as a number.
        comicsMoney = data.optLong("comicsMoney");
        comicsNumber = data.optLong("comicsNumber");
    }
}
