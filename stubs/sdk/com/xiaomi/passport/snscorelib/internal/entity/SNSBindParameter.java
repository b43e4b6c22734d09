package com.xiaomi.passport.snscorelib.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the passport SNS library's SNSBindParameter: what a WeChat sign-in with no bound
 * account hands on for binding (the WeChat code, the WeChat open id, the web bind page).
 */
public class SNSBindParameter implements Parcelable {
    public final String sns_token_ph;
    public final String sns_weixin_openId;
    public final String snsBindUrl;

    public SNSBindParameter(String snsTokenPh, String weixinOpenId, String snsBindUrl) {
        this.sns_token_ph = snsTokenPh;
        this.sns_weixin_openId = weixinOpenId;
        this.snsBindUrl = snsBindUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sns_token_ph);
        dest.writeString(sns_weixin_openId);
        dest.writeString(snsBindUrl);
    }

    public static final Creator<SNSBindParameter> CREATOR = new Creator<SNSBindParameter>() {
        @Override
        public SNSBindParameter createFromParcel(Parcel in) {
            return new SNSBindParameter(in.readString(), in.readString(), in.readString());
        }

        @Override
        public SNSBindParameter[] newArray(int size) {
            return new SNSBindParameter[size];
        }
    };
}
