/*
 * Receives a coupon query result on the main thread: null when the load failed, otherwise a sorted
 * list that may be empty.
 */
package com.bradatro.h2mgc.pay.coupon;

import com.bradatro.h2mgc.data.CouponInfo;

import java.util.ArrayList;

public interface CouponsCallback {
  void onCouponsLoaded(ArrayList<CouponInfo> couponInfos);
}
