/*
 * Builds coupon rows for the list. newView inflates a CouponView and attaches the shared click
 * listener, and bindView hands each row its CouponInfo together with the selected cert id so the
 * view can mark the chosen coupon.
 */
package com.bradatro.h2mgc.pay.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.data.CouponInfo;
import com.bradatro.h2mgc.widget.BaseListAdapter;
import com.bradatro.h2mgc.widget.CouponView;

public class CouponAdapter extends BaseListAdapter<CouponInfo> {
  private LayoutInflater inflater;
  private long selectedCertId;
  private View.OnClickListener clickListener;

  public CouponAdapter(Context context) {
    super(context);
    inflater = LayoutInflater.from(context);
  }

  @Override
  public View newView(Context context, CouponInfo data, ViewGroup parent) {
    CouponView couponView = (CouponView) inflater.inflate(R.layout.coupon_item_layout, parent, false);
    // The listener is read when the row is inflated, so setItemClickListener must be called before
    // rows are created, as onCreate does before setAdapter.
    couponView.setOnClickListener(clickListener);
    return couponView;
  }

  public void setSelectedCertId(long selectedCertId) {
    this.selectedCertId = selectedCertId;
  }

  public void setItemClickListener(View.OnClickListener listener){
    clickListener=listener;
  }

  @Override
  public void bindView(View view, int position, CouponInfo itemData) {
    // Views that are not a CouponView are left unbound.
    if(view instanceof CouponView){
      CouponView couponView = (CouponView)view;
      couponView.bind(itemData,selectedCertId);
    }
  }
}
