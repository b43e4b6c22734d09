/*
 * Rebuilds VideoAdInfo through its Parcel constructor and makes typed arrays, turning a negative
 * size into zero.
 */
package com.bradatro.h2mgc.data;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoAdInfoCreator implements Parcelable.Creator<VideoAdInfo>{
    @Override
    public VideoAdInfo createFromParcel(Parcel parcel) {
        return new VideoAdInfo(parcel);
    }

    @Override
    public VideoAdInfo[] newArray(int i) {
        return new VideoAdInfo[Math.max(i, 0)];
    }
}
