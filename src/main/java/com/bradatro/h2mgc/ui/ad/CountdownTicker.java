/*
 * Runs one tick of the ad countdown, updates the label, then re-posts the activity's
 * progressRunnable one second later while the ad should keep counting.
 */
package com.bradatro.h2mgc.ui.ad;

import app.util.MainHandler;

import com.bradatro.h2mgc.R;

/** 广告计时（周期性） */
class CountdownTicker implements Runnable {

  final VideoAdActivity activity;

  CountdownTicker(VideoAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {

    // update count down
    if (activity.isPictureAd) {
      activity.lastCountDown = activity.lastCountDown - 1;
    } else if (activity.playing) {
      // Remaining seconds come from integer division, e.g. duration 30 and position 12500 ms give
      // 30 - 12 = 18.
      activity.lastCountDown = (int) (activity.duration - activity.videoPlayer.getCurrentPosition() / 1000);
    } else {
      return;
    }

    activity.durationView.setText(activity.getString(R.string.format_ad_count_down, activity.lastCountDown));

    if (activity.isPictureAd) {
      if (activity.lastCountDown <= 0) {
        activity.onPlayFinish();
        return;
      }
    } else if (!activity.playing || 0 == activity.lastCountDown) return;

    MainHandler.getInstance().postDelayed(activity.progressRunnable, 1000);
  }
}
