/*
 * Holds one coupon's values, filled from a JSON object or from a Parcel, and flattens them back
 * into a Parcel so the object can pass between Android components. CREATOR hands rebuilding to
 * CouponInfoCreator, which calls the Parcel constructor.
 */
package com.bradatro.h2mgc.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CouponInfo  implements Parcelable {

    public String code;
    public String certName;
    public long certAmount;
    public long expireTime;
    public String consumeRule;
    public String extra;
    public int scope;
    public long personalCertId;
    public String consumeRuleDesc;
    /** Sort weight from the server (higher first among equal values), and the game it is shown for. */
    public int weight;
    public String gameName;

    /**
     * A null object leaves every field at its default. Code, extra and gameName are not read from
     * JSON here, and missing keys become empty strings or zero.
     */
    public CouponInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        certName = json.optString("certName");
        certAmount = json.optLong("certAmount");
        expireTime = json.optLong("expireTime");
        consumeRule = json.optString("consumeRule");
        scope=json.optInt("scope",0);
        personalCertId = json.optLong("personalCertId");
        consumeRuleDesc=json.optString("consumeRuleDesc");
        weight = json.optInt("weight");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * method but not the other shifts every later value into the wrong field.
     */
    public CouponInfo(Parcel in) {
        code = in.readString();
        certName = in.readString();
        certAmount = in.readLong();
        expireTime = in.readLong();
        consumeRule = in.readString();
        extra = in.readString();
        scope = in.readInt();
        personalCertId = in.readLong();
        consumeRuleDesc = in.readString();
        weight = in.readInt();
        gameName = in.readString();
    }

    public static final Creator<CouponInfo> CREATOR = new CouponInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeString(certName);
        parcel.writeLong(certAmount);
        parcel.writeLong(expireTime);
        parcel.writeString(consumeRule);
        parcel.writeString(extra);
        parcel.writeInt(scope);
        parcel.writeLong(personalCertId);
        parcel.writeString(consumeRuleDesc);
        parcel.writeInt(weight);
        parcel.writeString(gameName);
    }
}
