/*
 * Carries one account's uuid, service token, visitor token and mode flags, and can be sent through
 * a Parcel or built from JSON token text.
 */
package com.bradatro.h2mgc.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.util.log.Logger;

public class TinyAccountInfo implements Parcelable {

    public String uuid;
    public String serviceToken;
    public boolean systemAccount = false;
    public String visitorToken;
    public boolean useLocal = false;

    public static final Creator<TinyAccountInfo> CREATOR = new TinyAccountInfoCreator();

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing either side alone
     * makes every later field read wrongly.
     */
    public TinyAccountInfo(Parcel in) {
        uuid = in.readString();
        serviceToken = in.readString();
        systemAccount = in.readByte() != 0;
        visitorToken = in.readString();
        useLocal = in.readByte() != 0;
    }

    /**
     * Leaves uuid and serviceToken null.
     */
    public TinyAccountInfo(boolean systemAccount, String visitorToken) {
        this.systemAccount = systemAccount;
        this.visitorToken = visitorToken;
    }

    public TinyAccountInfo(String uuid, String serviceToken) {
        this.uuid = uuid;
        this.serviceToken = serviceToken;
    }

    /**
     * An empty token or invalid JSON leaves uuid and serviceToken null, while a valid object
     * missing a key gets an empty string for it, since optString is used.
     */
    public TinyAccountInfo(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Logger.debug("XXX", "token received");
        try {
            JSONObject jo = new JSONObject(token);
            uuid = jo.optString("uuid");
            Logger.debug("XXX", "uuid="+uuid);
            serviceToken = jo.optString("serviceToken");
        } catch (JSONException e) {
            Logger.debug(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(serviceToken);
        dest.writeByte((byte) (systemAccount ? 1 : 0));
        dest.writeString(visitorToken);
        dest.writeByte((byte) (useLocal ? 1 : 0));
    }
}
