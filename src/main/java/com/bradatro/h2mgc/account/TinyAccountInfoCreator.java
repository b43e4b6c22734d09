/*
 * Rebuilds TinyAccountInfo through its Parcel constructor, and newArray returns an array of nulls
 * for the framework to fill.
 */
package com.bradatro.h2mgc.account;

import android.os.Parcel;
import android.os.Parcelable;

final class TinyAccountInfoCreator implements Parcelable.Creator<TinyAccountInfo> {
    @Override
    public TinyAccountInfo createFromParcel(Parcel in) {
        return new TinyAccountInfo(in);
    }

    @Override
    public TinyAccountInfo[] newArray(int size) {
        return new TinyAccountInfo[size];
    }
}
