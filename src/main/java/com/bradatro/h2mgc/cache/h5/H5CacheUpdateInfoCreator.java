/*
 * Rebuilds H5CacheUpdateInfo objects through their Parcel constructor and allocates typed arrays
 * for Android's Parcelable machinery.
 */
package com.bradatro.h2mgc.cache.h5;

import android.os.Parcel;
import android.os.Parcelable;

final class H5CacheUpdateInfoCreator implements Parcelable.Creator<H5CacheUpdateInfo> {
    @Override
    public H5CacheUpdateInfo createFromParcel(Parcel source) {
        return new H5CacheUpdateInfo(source);
    }

    @Override
    public H5CacheUpdateInfo[] newArray(int size) {
        return new H5CacheUpdateInfo[size];
    }
}
