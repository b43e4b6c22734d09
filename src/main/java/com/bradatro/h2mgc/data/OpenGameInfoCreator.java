/*
 * Rebuilds OpenGameInfo from a Parcel for OpenGameInfo.CREATOR and makes typed arrays, turning a
 * negative size into zero.
 */
package com.bradatro.h2mgc.data;

import android.os.Parcel;
import android.os.Parcelable;

final class OpenGameInfoCreator implements  Parcelable.Creator<OpenGameInfo> {
    @Override
    public OpenGameInfo createFromParcel(Parcel parcel) {
        return new OpenGameInfo(parcel);
    }

    @Override
    public OpenGameInfo[] newArray(int i) {
        return new OpenGameInfo[Math.max(i, 0)];
    }
}
