/*
 * Orders coupons for display; CouponQueryTask sorts its filtered list with this comparator before
 * handing the list to the callback.
 */
package com.bradatro.h2mgc.pay.coupon;

import android.text.TextUtils;

import com.bradatro.h2mgc.data.CouponInfo;

import java.util.Comparator;

// Higher value first, then higher weight, then coupons with a threshold before
// threshold-free ones, then the smaller end time first.
class CouponComparator implements Comparator<CouponInfo> {
  final CouponQueryTask owner;

  CouponComparator(CouponQueryTask owner) {
    this.owner = owner;
  }

  @Override
  public int compare(CouponInfo lhs, CouponInfo rhs) {
    // Null entries sort after all non-null ones.
    if (lhs == null) {
      if (rhs == null) {
        return 0;
      } else {
        return 1;
      }
    } else {
      if (rhs == null) {
        return -1;
      }
    }

    if (lhs.certAmount > rhs.certAmount) {
      return -1;
    } else if (lhs.certAmount < rhs.certAmount) {
      return 1;
    }

    if (lhs.weight < rhs.weight) {
      return 1;
    } else if (lhs.weight > rhs.weight) {
      return -1;
    }

    // This step decides only when exactly one side's rule text equals the literal; when both or
    // neither match, the comparison falls through to end time.
    if (TextUtils.equals("无门槛", lhs.consumeRuleDesc)) {
      if (!TextUtils.equals("无门槛", rhs.consumeRuleDesc)) {
        return 1;
      }
    } else if (TextUtils.equals("无门槛", rhs.consumeRuleDesc)) {
        return -1;
    }

    // With end times 100 and 200 and all else equal, the 100 coupon comes first. Equality on every
    // key returns 0, and Collections.sort is stable, so those coupons keep their order.
    if (lhs.expireTime < rhs.expireTime) {
      return -1;
    } else if (lhs.expireTime > rhs.expireTime) {
      return 1;
    }

    return 0;
  }
}
