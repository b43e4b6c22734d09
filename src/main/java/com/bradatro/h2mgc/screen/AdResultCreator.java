package com.bradatro.h2mgc.screen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds AdResult from a Parcel through its Parcel constructor.
 */
final class AdResultCreator implements Parcelable.Creator<AdResult> {
    @Override
    public AdResult createFromParcel(Parcel source) {
        return new AdResult(source);
    }

    @Override
    public AdResult[] newArray(int size) {
        return new AdResult[size];
    }
}
