/*
 * Forwards clicks on the ad image to AdvertiseActivity.onAdClicked, which opens the ad link and
 * ends the screen.
 */
package com.bradatro.h2mgc.screen;

import android.view.View;

class AdClickListener implements View.OnClickListener {
  final AdvertiseActivity activity;
  AdClickListener(AdvertiseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.onAdClicked();
  }
}
