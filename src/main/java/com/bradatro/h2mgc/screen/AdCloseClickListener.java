/*
 * Handles the ad's close button. It cancels the timeout and records the close, then either leaves
 * the ad screen at once or waits behind a loading dialog for the cache-update check.
 */
package com.bradatro.h2mgc.screen;

import app.stat.EventTracker;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.widget.LoadingDialog;

import android.view.View;

class AdCloseClickListener implements View.OnClickListener {
  final AdvertiseActivity activity;
  AdCloseClickListener(AdvertiseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    if (activity.handler != null) {
      // Cancels the pending timeout so handleMessage cannot run launchUpdateOrFinish a second
      // time.
      activity.handler.removeMessages(256);
    }
    EventTracker.trackEvent("ad_" + activity.adId, "close");

    ClickReporter.reportClick(activity.reportFrom, activity.getPageName(), "close_ad_" + activity.adId);
    // Marks the wait as over, so a later onUpdateAvailable or onCheckFinished ends the screen.
    activity.timedOut = true;
    if (activity.updateReceived) {
      activity.launchUpdateOrFinish();
    } else {
      activity.loadingDialog = LoadingDialog.show(activity,
              activity.getResources().getString(R.string.loading));
    }
  }
}
