/*
 * Rebuilds CouponInfo from a Parcel for CouponInfo.CREATOR and makes typed arrays, turning a
 * negative size into zero.
 */
package com.bradatro.h2mgc.data;

import android.os.Parcel;
import android.os.Parcelable;

final class CouponInfoCreator implements Parcelable.Creator<CouponInfo> {
    @Override
    public CouponInfo createFromParcel(Parcel parcel) {
        return new CouponInfo(parcel);
    }

    @Override
    public CouponInfo[] newArray(int i) {
        return new CouponInfo[Math.max(i, 0)];
    }
}
