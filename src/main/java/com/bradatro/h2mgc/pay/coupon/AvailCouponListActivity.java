/*
 * Shows the coupons that can be applied to one payment and returns the user's choice to the caller
 * through setResult. onCreate reads the game id, name, fee and current cert id from the launching
 * intent, then starts a CouponQueryTask; its onCouponsLoaded callback fills both the coupons list
 * and the adapter. The selected cert id is shared with CouponClickListener, which may overwrite it
 * and finish the activity itself. Back, by key or button, returns the current selection with its
 * fee looked up in coupons, while the unused-coupon button returns zero for both.
 */
package com.bradatro.h2mgc.pay.coupon;

import app.util.AsyncTaskRunner;
import app.util.ScreenUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.data.CouponInfo;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.bradatro.h2mgc.widget.EmptyLoadingView;
import com.bradatro.h2mgc.widget.Refreshable;

import java.util.ArrayList;

public class AvailCouponListActivity extends BaseActivity implements View.OnClickListener, CouponsCallback, Refreshable {
  private EmptyLoadingView loadingView;
  private ListView couponListView;

  private CouponAdapter couponAdapter;
  private ArrayList<CouponInfo> coupons = new ArrayList<CouponInfo>();

  private String gameId;
  private long feeValue;
  private String gameName;
  /**
   * Package-private so CouponClickListener can read and overwrite it; 0 means no coupon is chosen.
   */
  long selectedCertId;

  private View.OnClickListener itemClickListener = new CouponClickListener(this);

  /**
   * Looks up the fee for selectedCertId in the loaded list. If no entry matches, as when the list
   * is empty or the id is 0, the fee stays 0. For example, with coupons of ids 7 and 9 and
   * selectedCertId 9, the result carries 9 and coupon 9's certAmount.
   */
  private void finishWithSelection(){
    long selectedFee = 0;
    for(CouponInfo info:coupons){
      if(info.personalCertId==selectedCertId){
        selectedFee = info.certAmount;
        break;
      }
    }
    Intent data = new Intent();
    data.putExtra("ty_personal_certid",selectedCertId);
    data.putExtra("ty_cpn_fee_value",selectedFee);
    setResult(Activity.RESULT_OK,data);
    finish();
  }

  @Override
  public void onRefresh() {
    // Queries again with the same game id, name and fee that onCreate read from the intent.
    loadingView.startLoading(false, true);
    CouponQueryTask task = new CouponQueryTask(this,gameId,gameName,feeValue);
    AsyncTaskRunner.executeOnPrimarySafely(task);
  }

  @Override
  public void onCouponsLoaded(ArrayList<CouponInfo> couponInfos) {
    // Cleared first so that a refresh with a failed or empty result leaves no stale entries for
    // finishWithSelection to match.
    coupons.clear();
    // Null and empty both show the empty view: no network for a failed load, no coupon for none.
    if(null==couponInfos || couponInfos.isEmpty()){
      loadingView.getEmptyView().setEmptyText(getString(null==couponInfos ? R.string.no_network : R.string.no_coupon));
      loadingView.stopLoading(false, false);
    } else {
      loadingView.stopLoading(true, false);
      coupons.addAll(couponInfos);
      // The adapter gets its own array, while coupons keeps the list that finishWithSelection
      // searches.
      couponAdapter.setData(couponInfos.toArray(new CouponInfo[0]));
    }
  }

  @Override
  protected String getPageName() {
    return "avail_coupon_list";
  }

  @Override
  public void onClick(View v) {
    if(null==v){
      return;
    }
    switch(v.getId()){
      case R.id.back:
        finishWithSelection();
        break;
      case R.id.un_used_coupon:
        // Unlike the back path, this clears the selection and reports a zero fee whatever was
        // picked before.
        selectedCertId = 0;
        Intent data = new Intent();
        data.putExtra("ty_personal_certid",selectedCertId);
        data.putExtra("ty_cpn_fee_value",0L);
        setResult(Activity.RESULT_OK,data);
        finish();
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ScreenUtils.hideSystemUi(this);
    setContentView(R.layout.avail_coupon_list_layout);

    DisplayMetrics dm = getResources().getDisplayMetrics();
    // In landscape the content box is capped at the view_dimen_1080 width, or the screen width if
    // that is narrower, and given the view_dimen_900 height.
    if(null!=dm && dm.widthPixels>dm.heightPixels){
      int maxSize = getResources().getDimensionPixelSize(R.dimen.view_dimen_1080);
      View contentLayout = findViewById(R.id.content_layout);
      ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
      lp.width = Math.min(maxSize,dm.widthPixels);
      lp.height = getResources().getDimensionPixelSize(R.dimen.view_dimen_900);
    }

    findViewById(R.id.back).setOnClickListener(this);
    findViewById(R.id.un_used_coupon).setOnClickListener(this);

    loadingView = findViewById(R.id.loading);
    loadingView.setRefreshable(this);
    loadingView.init();

    // Default empty text, used until the first load result replaces it.
    loadingView.getEmptyView().setEmptyText(getString(R.string.no_network));

    couponListView = findViewById(R.id.list_view);
    // The loading view doubles as the list's empty view, so it shows while the adapter has no
    // rows.
    couponListView.setEmptyView(loadingView);
    couponAdapter = new CouponAdapter(this);
    couponAdapter.setItemClickListener(itemClickListener);
    couponListView.setAdapter(couponAdapter);

    Intent intent = getIntent();
    // Without an intent there is no game or fee to query, so the screen closes before any task
    // starts.
    if(null==intent){
      finish();
      return;
    }

    gameId = intent.getStringExtra("ty_game_id");
    feeValue = intent.getLongExtra("ty_fee_value",0);
    gameName = intent.getStringExtra("ty_game_name");
    selectedCertId = intent.getLongExtra("ty_personal_certid",0);
    // Passed to the adapter so the incoming selection is marked when rows are bound.
    couponAdapter.setSelectedCertId(selectedCertId);

    loadingView.startLoading(false,true);
    CouponQueryTask task = new CouponQueryTask(this,gameId,gameName,feeValue);
    AsyncTaskRunner.executeOnPrimarySafely(task);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    switch(keyCode){
      // The back key is handled on key up and returns the current selection instead of cancelling.
      case KeyEvent.KEYCODE_BACK:
        finishWithSelection();
        return true;
      default:
        return super.onKeyUp(keyCode, event);
    }
  }
}
