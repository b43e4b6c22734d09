/*
 * Handles a finished seek on the ad's player. It applies the mute setting to video ads and hides
 * the loading indicator. It then either leaves playback stopped while the close dialog is up or
 * starts the player, reschedules the countdown and reports a start.
 */
package com.bradatro.h2mgc.ui.ad;

import app.util.MainHandler;

import android.media.MediaPlayer;
import android.view.View;

import com.bradatro.h2mgc.report.AdEventReporter;

import java.lang.ref.WeakReference;

class VideoSeekListener implements MediaPlayer.OnSeekCompleteListener {

  final VideoAdActivity activity;

  VideoSeekListener(VideoAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSeekComplete(MediaPlayer mp) {
    // Held weakly, so this field alone does not keep the player alive.
    activity.mediaPlayerRef = new WeakReference<>(mp);
    if (!activity.isPictureAd) {
      float vol = activity.muted ? 0.0f : 1.0f;
      mp.setVolume(vol, vol);
    }
    activity.loadingAnimator.cancel();
    activity.loadingView.setVisibility(View.GONE);
    if (activity.closeDialogShowing) {
      activity.playing = false;
    } else {
      activity.videoPlayer.start();
      // Removing before posting leaves at most one pending tick, the first arriving two seconds
      // after start.
      MainHandler.getInstance().removeCallbacks(activity.progressRunnable);
      MainHandler.getInstance().postDelayed(activity.progressRunnable, 2000);
      // a resumed playback is not reported as a new start
      if (activity.savedPosition > 0) {
        // Clearing the position means the next seek that completes is reported as a new start.
        activity.savedPosition = 0;
      } else {
        AdEventReporter.reportAdEvents("VIDEO_START", activity.videoAdInfo.adId, null);
      }
    }
  }
}
