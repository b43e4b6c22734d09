package com.bradatro.h2mgc.pay.coupon;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.View;

import com.bradatro.h2mgc.widget.CouponView;

import java.io.Serializable;

/**
 * Picking a coupon ends the activity at once with RESULT_OK. The selection pair holds
 * the cert id first and its fee value second.
 */
class CouponClickListener implements View.OnClickListener {
  final AvailCouponListActivity activity;

  CouponClickListener(AvailCouponListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if(v instanceof CouponView){
      CouponView couponView = (CouponView)v;
      Pair pair = couponView.getSelection();
      // A view with no selection is ignored and the screen stays open.
      if(null==pair){
        return;
      }
      if((Long) pair.first!=activity.selectedCertId){
        activity.selectedCertId = (Long) pair.first;
      }
      Intent data = new Intent();
      data.putExtra("ty_personal_certid",activity.selectedCertId);
      data.putExtra("ty_cpn_fee_value",(Serializable) pair.second);
      activity.setResult(Activity.RESULT_OK,data);
      activity.finish();
    }
  }
}
