package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the account SDK's ActivatorPhoneInfo: the number the SIM activator reported, passed
 * as the "ActivatorPhoneInfo" extra to the phone login screen.
 */
public class ActivatorPhoneInfo implements Parcelable {
    public final String phone;

    public ActivatorPhoneInfo(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
    }

    public static final Creator<ActivatorPhoneInfo> CREATOR = new Creator<ActivatorPhoneInfo>() {
        @Override
        public ActivatorPhoneInfo createFromParcel(Parcel in) {
            return new ActivatorPhoneInfo(in.readString());
        }

        @Override
        public ActivatorPhoneInfo[] newArray(int size) {
            return new ActivatorPhoneInfo[size];
        }
    };
}
