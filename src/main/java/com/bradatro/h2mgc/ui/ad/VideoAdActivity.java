/*
 * Shows a full-screen ad that is either a video or a still or GIF picture, chosen by whether the
 * ad's video URL names an image file, with a countdown, mute toggle, replay and a confirm-to-close
 * dialog. onCreate reads the ad info from the launching intent and registers screen and package
 * broadcast receivers. initViews binds the views and starts loading. Lifecycle callbacks and
 * screen broadcasts then drive pauseVideo and resumeVideo, which share the playing, finished,
 * closeDialogShowing and savedPosition flags. Clicks report tracking events and open the
 * advertised app, a deeplink, a market route or a landing page. Results go out on EventBus as a
 * VideoPlayEvent: code 0 for a full play, -1 for a close or a playback error.
 */
package com.bradatro.h2mgc.ui.ad;

import app.util.MainHandler;
import app.util.PackageUtils;

import app.stat.EventTracker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.data.VideoAdInfo;
import com.bradatro.h2mgc.event.VideoPlayEvent;
import com.bradatro.h2mgc.image.ImageLoader;
import com.bradatro.h2mgc.image.ImageUrl;
import com.bradatro.h2mgc.image.PlaceholderRequestListener;
import com.bradatro.h2mgc.report.AdEventReporter;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.ImageFileUtils;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.market.sdk.h;
import com.market.sdk.o;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * Abstract base for the portrait and landscape ad pages; it is the listener for its own clicks and
 * for the VideoView's prepared, completion and error callbacks.
 */
public abstract class VideoAdActivity extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    protected VideoAdInfo videoAdInfo;
    protected VideoView videoPlayer;

    /**
     * Shared countdown task posted on the main handler. Every place that posts it first removes
     * any pending copy, so at most one copy stays queued from these posts.
     */
    Runnable progressRunnable = new CountdownTicker(this);

    /**
     * Set in onPrepared and held weakly. Only the mute toggle uses it; while it is null or
     * cleared, mute clicks do nothing.
     */
    WeakReference<MediaPlayer> mediaPlayerRef;

    /**
     * Starts muted. onPrepared applies volume 0 or 1 from this flag, and each mute click flips it.
     */
    boolean muted = true;

    /**
     * Last `what` value passed to onError; 0 means no error. onCompletion checks it to tell a
     * failed playback from a finished one.
     */
    private int errorCode = 0;
    ImageView loadingView;
    ObjectAnimator loadingAnimator;
    private View maskView;
    private View replayView;
    TextView durationView;
    /**
     * Playback position in milliseconds, saved on pause. A value above 0 makes resumeVideo seek
     * back to it instead of starting fresh.
     */
    int savedPosition;
    boolean playing = false;
    // 是否已经播完了整个视频..
    private boolean finished = false;
    /**
     * True while the close dialog is open. resumeVideo returns early on both paths so nothing
     * restarts behind the dialog.
     */
    boolean closeDialogShowing = false;
    /**
     * Ad length in seconds once onCreate has normalised it. onPrepared then replaces it with the
     * real length from the media player.
     */
    long duration;
    private ImageView muteView;
    /**
     * Set in initViews from the file type of the ad URL. It picks between the timer-only picture
     * path and the VideoView path in every playback method.
     */
    boolean isPictureAd = false;
    private TextView nameView;
    private TextView summaryView;
    private ImageView iconView;
    private TextView actionButton;
    private ImageView adPicView;

    private ScreenReceiver screenReceiver;
    private PackageReceiver packageReceiver;
    /**
     * Used only on the picture path, to report VIDEO_START on the first resume and VIDEO_RESUME on
     * later ones.
     */
    private boolean started = false;

    private h marketSdk;
    /**
     * Version code compared in the click handler against a fixed threshold before the market route
     * is tried.
     */
    private int marketVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        Intent intent = getIntent();
        if (intent != null) {
            videoAdInfo = intent.getParcelableExtra("video_player_info");
        }

        // Without ad info there is nothing to show. The page closes before any receiver is
        // registered.
        if (videoAdInfo == null) {
            finish();
            return;
        }

        // Treats values of 1000 or more as milliseconds and smaller values as seconds. For
        // example, 15000 becomes 15, while 30 stays 30.
        duration = videoAdInfo.duration;
        if (duration >= 1000) {
            duration = duration / 1000;
        }

        // Screen on and off broadcasts resume and pause playback, so the countdown does not run
        // while the display is off.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver(this);
        registerReceiver(screenReceiver, filter);

        // Package add and remove broadcasts need the "package" data scheme to match. They refresh
        // the action button label when the advertised app is installed or removed.
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        packageReceiver = new PackageReceiver(this);
        registerReceiver(packageReceiver, packageFilter);

        marketSdk = o.a(getApplicationContext()).a();
        marketVersion = PackageUtils.getVersionCode("com.xiaomi.market");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering throws when a receiver was never registered, for example when onCreate
        // returned early for missing ad info. The exception is caught so destroy always completes.
        try {
            unregisterReceiver(screenReceiver);
            unregisterReceiver(packageReceiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
    }

    protected void initViews() {
        // onCreate has already finished the page when no info came; there is nothing to show.
        if (videoAdInfo == null) {
            return;
        }
        findViewById(R.id.close_video).setOnClickListener(this);
        // 静音设置...
        muteView = findViewById(R.id.mute);
        findViewById(R.id.mute_layout).setOnClickListener(this);
        durationView = findViewById(R.id.duration);
        // The countdown label starts at the full duration in seconds.
        durationView.setText(getString(R.string.format_ad_count_down, duration));
        nameView = findViewById(R.id.name);
        nameView.setText(videoAdInfo.name);
        summaryView = findViewById(R.id.summary);
        summaryView.setText(videoAdInfo.summary);
        iconView = findViewById(R.id.icon);
        // 加载icon...
        int iconWidth = getResources().getDimensionPixelSize(R.dimen.view_dimen_160);
        // When no URL can be obtained for the icon, a placeholder is shown instead of loading an
        // image.
        ImageUrl iconUrl = ImageUrl.obtain("thumbnail", null, videoAdInfo.iconUrl, false);
        if (iconUrl == null) {
            ImageLoader.showPlaceholder(this, iconView, R.drawable.place_holder_pic);
        } else {
            ImageLoader.loadTransformedSized(this, iconView, iconUrl.resolve(), R.drawable.place_holder_pic, null, iconWidth, iconWidth);
        }

        // The view impression is reported here, together with the ad's view monitor URLs, each
        // time the views are bound.
        AdEventReporter.reportAdEvents("VIEW", videoAdInfo.eventParam, videoAdInfo.viewMonitorUrls);
        findViewById(R.id.ad_layout).setOnClickListener(this);
        actionButton = findViewById(R.id.action);
        updateActionButton();
        replayView = findViewById(R.id.replay);
        replayView.setOnClickListener(this);
        maskView = findViewById(R.id.mask);

        // The ad's single URL is used both as the video path and as the picture source, depending
        // on this check.
        isPictureAd = ImageFileUtils.isImageFile(videoAdInfo.videoUrl);
        videoPlayer = findViewById(R.id.video_player);

        loadingView = findViewById(R.id.loading);
        adPicView = findViewById(R.id.ad_pic);
        if (isPictureAd) {
            // 图片广告
            lastCountDown = duration;
            videoPlayer.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            findViewById(R.id.mute_layout).setVisibility(View.GONE);
            adPicView.setVisibility(View.VISIBLE);
            ImageUrl imageUrl = ImageUrl.obtain("thumbnail", null, videoAdInfo.videoUrl, false);
            // 如果是竖屏的话 不依照屏幕进行适配...
            int max = 0;
            int min = 0;
            //如果为横屏的话 则需要切割以适配屏幕...
            if (this instanceof LandVideoActivity) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                if (dm != null) {
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    max = Math.max(width, height);
                    min = Math.min(width, height);
                }
            }

            // GIFs go through the plain image loader with a placeholder listener, while other
            // images use the transformed loader.
            if (ImageFileUtils.isGifFile(videoAdInfo.videoUrl)) {
                if (max > 0 && min > 0) {
                    ImageLoader.loadImageSized(this, adPicView, R.drawable.ad_holder, imageUrl.resolve(), null,
                            new PlaceholderRequestListener(adPicView), max, min);
                } else {
                    ImageLoader.loadImage(this, adPicView, R.drawable.ad_holder, imageUrl.resolve(), null,
                            new PlaceholderRequestListener(adPicView));
                }
            } else {
                if (imageUrl == null) {
                    ImageLoader.showPlaceholder(this, adPicView, R.drawable.ad_holder);
                } else if (max > 0 && min > 0) {
                    ImageLoader.loadTransformedSized(this, adPicView, imageUrl.resolve(), R.drawable.ad_holder, null, max, min);
                } else {
                    ImageLoader.loadTransformed(this, adPicView, imageUrl.resolve(), R.drawable.ad_holder, null);
                }
            }

        } else {
            // 视频广告
            videoPlayer.setOnPreparedListener(this);
            if (!TextUtils.isEmpty(videoAdInfo.videoUrl)) {
                // With an empty URL no path is set, so the view never prepares and the spinner
                // keeps running.
                videoPlayer.setVideoPath(Uri.parse(videoAdInfo.videoUrl).toString());
            }
            videoPlayer.setOnCompletionListener(this);
            videoPlayer.setOnErrorListener(this);
            // Spins from 0 to 719 degrees, just under two turns, every 1600 ms, repeating until
            // cancelled in onPrepared.
            loadingAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0.0F, 360F + 359);
            loadingAnimator.setDuration(1600);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setInterpolator(new LinearInterpolator());
            loadingAnimator.start();
            // Calling start before the video is prepared only records the intent to play.
            // VideoView begins playback once preparation finishes, and onPrepared then hides the
            // spinner.
            videoPlayer.start();
            videoPlayer.requestFocus();
        }
        // VIDEO_LOADING is reported for both picture and video ads.
        AdEventReporter.reportAdEvents("VIDEO_LOADING", videoAdInfo.eventParam, null);
    }

    /**
     * On the picture path, pausing always clears the flag and stops the countdown, even when
     * already paused. On the video path, a call while not playing is ignored, so VIDEO_PAUSE is
     * reported once per real pause.
     */
    void pauseVideo() {
        if (isPictureAd) {
            playing = false;
            MainHandler.getInstance().removeCallbacks(progressRunnable);
        } else {
            if (!playing) {
                return;
            }
            AdEventReporter.reportAdEvents("VIDEO_PAUSE", videoAdInfo.eventParam, null);
            playing = false;
            if (videoPlayer != null) {
                // The position is saved before pausing so the next resumeVideo can seek back to
                // it.
                savedPosition = videoPlayer.getCurrentPosition();
                videoPlayer.pause();
            }
        }
    }

    void resumeVideo() {
        if (isPictureAd) {
            // Picture ads report VIDEO_START on the first resume and VIDEO_RESUME after that. As
            // on the video path, a running countdown or an open close dialog is left alone.
            if (closeDialogShowing || playing) {
                return;
            }
            playing = true;
            if (!started) {
                started = true;
                AdEventReporter.reportAdEvents("VIDEO_START", videoAdInfo.eventParam, null);
            } else {
                AdEventReporter.reportAdEvents("VIDEO_RESUME", videoAdInfo.eventParam, null);
            }
            // One ticker chain at a time, whichever resume (onResume, screen on) posts it.
            MainHandler.getInstance().removeCallbacks(progressRunnable);
            MainHandler.getInstance().postDelayed(progressRunnable, 1000);
        } else {
            // Returns early while the close dialog is open, so neither onResume nor a screen-on
            // broadcast restarts playback behind it.
            if (closeDialogShowing) {
                // 先不让其播放...
                return;
            }

            if (playing) {
                return;
            }

            playing = true;
            if (videoPlayer != null) {
                // A saved position means this is a resume after a pause. The spinner is shown
                // again while seeking, and VIDEO_RESUME is reported. The seek itself is handed to
                // the seek listener that onPrepared installs.
                if (savedPosition > 0) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingAnimator.start();
                    videoPlayer.seekTo(savedPosition);
                    AdEventReporter.reportAdEvents("VIDEO_RESUME", videoAdInfo.eventParam, null);
                } else if (!finished) {
                    videoPlayer.start();
                    MainHandler.getInstance().removeCallbacks(progressRunnable);
                    MainHandler.getInstance().postDelayed(progressRunnable, 2000);
                    AdEventReporter.reportAdEvents("VIDEO_START", videoAdInfo.eventParam, null);
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back during playback asks for confirmation instead of leaving. Once the ad has finished,
        // Back behaves normally.
        if (KeyEvent.KEYCODE_BACK == keyCode && !finished) {
            showCloseDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Detail ads always show the view-detail label. Other ads show open or download depending on
     * whether their package is installed. PackageReceiver calls this again on installs and
     * removals.
     */
    void updateActionButton() {
        if (videoAdInfo == null) {
            return;
        }
        if (videoAdInfo.isDetailAd()) {
            actionButton.setText(R.string.view_detail);
            actionButton.setBackgroundResource(R.drawable.bg_black_100_s2);
        } else {
            if (PackageUtils.isInstalled(videoAdInfo.packageName)) {
                actionButton.setText(R.string.open);
            } else {
                actionButton.setText(R.string.download);
            }
            actionButton.setBackgroundResource(R.drawable.bg_corner_yellow);
        }
    }

    /**
     * Seconds value appended to the close_ and resume_ tracking labels, for example close_7. It is
     * set to the full duration when playback starts and on a picture replay.
     */
    long lastCountDown;

    private void showCloseDialog() {
        // The flag is set before pausing, so any resume attempt arriving while the dialog is up is
        // blocked until onActivityResult clears it.
        closeDialogShowing = true;
        EventTracker.trackEvent("ad_" + videoAdInfo.id, "try_close_video");
        ClickReporter.reportClickDevApp(reportFrom, getPageName(), videoAdInfo.id, "try_close_video", videoAdInfo.devAppId);
        pauseVideo();
        Intent intent = new Intent(this, CloseAdDlg.class);
        intent.putExtra("com.bradatro.h2mgc.rprt_from_app", getPageName());
        // Request code 262 is matched in onActivityResult to route the dialog's answer back here.
        LaunchUtils.startActivityForResultSafe(this, intent, 262);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 262) {
            closeDialogShowing = false;
            // RESULT_OK means the user confirmed closing; any other result, including backing out
            // of the dialog, resumes playback.
            if (resultCode == Activity.RESULT_OK) {
                // 关闭广告...
                EventTracker.trackEvent("ad_" + videoAdInfo.id, "close_" + lastCountDown);
                // 统计关闭...
                AdEventReporter.reportAdEvents("VIDEO_END", videoAdInfo.eventParam, null);
                ClickReporter.reportClickDevApp(reportFrom, getPageName(), videoAdInfo.id, "close_" + lastCountDown, videoAdInfo.devAppId);
                // The -1 close event is posted only when the ad was not yet played through,
                // because a finished ad has already posted its 0 event from onPlayFinish.
                if (!finished) {
                    EventBus.getDefault().post(new VideoPlayEvent(videoAdInfo.callbackId, -1, "close_video"));
                }
                finish();
            } else {
                EventTracker.trackEvent("ad_" + videoAdInfo.id, "resume_" + lastCountDown);
                ClickReporter.reportClickDevApp(reportFrom, getPageName(), videoAdInfo.id, "resume_" + lastCountDown, videoAdInfo.devAppId);
                resumeVideo();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Before the ad finishes, the close button asks for confirmation. After it finishes,
            // the page closes at once.
            case R.id.close_video: {
                if (finished) {
                    finish();
                } else {
                    showCloseDialog();
                }
            }
            break;
            case R.id.ad_layout: {
                // 广告点击统计...
                EventTracker.trackEvent("ad_" + videoAdInfo.id, "click_app");
                AdEventReporter.reportAdEvents("CLICK", videoAdInfo.eventParam, videoAdInfo.clickMonitorUrls);
                ClickReporter.reportClickDevApp(reportFrom, getPageName(), videoAdInfo.id, "click_app", videoAdInfo.devAppId);
                // 点击了整个广告...
                // 启动落地页...
                if (PackageUtils.isInstalled(videoAdInfo.packageName)) {
                    if (videoAdInfo.isDeeplinkAllowed() && !TextUtils.isEmpty(videoAdInfo.deeplink)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(videoAdInfo.deeplink));
                        if (LaunchUtils.startActivitySafe(this, intent)) {
                            break;
                        }
                    }
                    if (PackageUtils.launchApp(videoAdInfo.packageName)) {
                        EventTracker.trackEvent("ad_" + videoAdInfo.id, "launch_app_succ_" + videoAdInfo.packageName);
                        // 成功统计...
                        AdEventReporter.reportAdEvents("APP_LAUNCH_SUCCESS_PACKAGENAME", videoAdInfo.eventParam, null);
                        ClickReporter.reportClickDevApp(reportFrom, getPageName(), videoAdInfo.id, "launch_app_succ_" + videoAdInfo.packageName, videoAdInfo.devAppId);
                    } else {
                        EventTracker.trackEvent("ad_" + videoAdInfo.id, "launch_app_fail_" + videoAdInfo.packageName);
                        AdEventReporter.reportAdEvents("APP_LAUNCH_FAIL_PACKAGENAME", videoAdInfo.eventParam, null);
                        ClickReporter.reportClickDevApp(reportFrom, getPageName(), videoAdInfo.id, "launch_app_fail_" + videoAdInfo.packageName, videoAdInfo.devAppId);
                    }
                } else {
                    // For an app that is not installed, the market route is tried first. It needs
                    // a high enough version code, non-empty market params and a true result from
                    // the call; if any of these fails, the code falls through to the deeplink,
                    // then to the landing page. With neither a usable deeplink nor a landing page
                    // URL, the click only reports.
                    if (marketVersion >= 1914651 && !TextUtils.isEmpty(videoAdInfo.marketParams) && marketSdk != null
                            && marketSdk.a(videoAdInfo.marketParams)) {
                        break;
                    }
                    if (!TextUtils.isEmpty(videoAdInfo.deeplink) && videoAdInfo.isDeeplinkAllowed()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(videoAdInfo.deeplink));
                        LaunchUtils.startActivitySafe(this, intent);
                    } else {
                        if (TextUtils.isEmpty(videoAdInfo.landingPageUrl)) {
                            break;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(videoAdInfo.landingPageUrl));
                        LaunchUtils.startActivitySafe(this, intent);
                    }
                }
            }
            break;
            case R.id.mute_layout:
            case R.id.mute: {
                // Picture ads have no audio, and their mute control is hidden in initViews.
                if (isPictureAd) {
                    // 忽略
                    break;
                }
                if (mediaPlayerRef == null || mediaPlayerRef.get() == null) {
                    break;
                }
                // setVolume can throw if the player has been released. The flag and the icon
                // change only after the volume call succeeds.
                try {
                    if (muted) {
                        mediaPlayerRef.get().setVolume(1, 1);
                    } else {
                        mediaPlayerRef.get().setVolume(0, 0);
                    }
                    muted = !muted;
                    muteView.setBackgroundResource(muted ? R.drawable.silence : R.drawable.audio);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            break;
            case R.id.replay: {
                // Replay hides the end overlay and restarts the countdown. For video it also
                // clears savedPosition, so a later resume does not seek back into the old run.
                replayView.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                if (isPictureAd) {
                    lastCountDown = duration;
                } else {
                    videoPlayer.start();
                    savedPosition = 0;
                    playing = true;
                }
                MainHandler.getInstance().removeCallbacks(progressRunnable);
                MainHandler.getInstance().postDelayed(progressRunnable, 1000);
                EventTracker.trackEvent("ad_" + videoAdInfo.id, "replay");
                AdEventReporter.reportAdEvents("VIDEO_START", videoAdInfo.eventParam, null);
                ClickReporter.reportClickDevApp(reportFrom, getPageName(), videoAdInfo.id, "replay", videoAdInfo.devAppId);
            }
            break;
            default:
                break;
        }
    }

    // 播放完成
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // onError returns false, so the framework reports the failure through this callback. A
        // non-zero errorCode here means the playback failed, and the page reports the error and
        // closes instead of showing the end screen.
        playing = false;
        if (errorCode != 0) {
            EventTracker.trackEvent("ad_" + videoAdInfo.id, "error_" + errorCode);
            ClickReporter.reportClickDevApp(reportFrom, getPageName(), videoAdInfo.id, "play_err_" + errorCode, videoAdInfo.devAppId);
            EventBus.getDefault().post(new VideoPlayEvent(videoAdInfo.callbackId, -1, "play_error_" + errorCode));
            finish();
            return;
        }
        onPlayFinish();
    }

    /**
     * Shows the replay overlay and resets the countdown label to the full duration. Tracking and
     * VIDEO_FINISH are reported on every finish, including after replays, but the finished flag
     * lets the 0 play_finish event be posted only once.
     */
    final void onPlayFinish() {
        // 播放完成...
        EventTracker.trackEvent("ad_" + videoAdInfo.id, "play_finish");
        AdEventReporter.reportAdEvents("VIDEO_FINISH", videoAdInfo.eventParam, null);
        // 显示播放结束的内容...
        replayView.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
        durationView.setText(getString(R.string.format_ad_count_down, duration));
        ClickReporter.reportClickDevApp(reportFrom, getPageName(), videoAdInfo.id, "play_finish", videoAdInfo.devAppId);
        if (!finished) {
            finished = true;
            EventBus.getDefault().post(new VideoPlayEvent(videoAdInfo.callbackId, 0, "play_finish"));
        }
    }

    /**
     * Holds the activity weakly and ignores broadcasts once it has been collected. Screen on
     * resumes playback and screen off pauses it.
     */
    private static final class ScreenReceiver extends BroadcastReceiver {
        private WeakReference<VideoAdActivity> activityRef;

        public ScreenReceiver(VideoAdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || activityRef.get() == null) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                activityRef.get().resumeVideo();
            } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                activityRef.get().pauseVideo();
            }
        }
    }

    /**
     * Holds the activity weakly and refreshes the action button whenever any package is added or
     * removed.
     */
    private static final class PackageReceiver extends BroadcastReceiver {
        private WeakReference<VideoAdActivity> activityRef;

        public PackageReceiver(VideoAdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || activityRef.get() == null) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action)
                    || TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action)) {
                activityRef.get().updateActionButton();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Only the `what` code is kept; `extra` is ignored.
        errorCode = what;
        if (errorCode != 0) {
            AdEventReporter.reportAdEvents("VIDEO_FAIL", videoAdInfo.eventParam, null);
        }
        // Returning false lets the framework call onCompletion, which sees errorCode and handles
        // the failure there.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == null) {
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm == null) {
            return;
        }
        // 需要改变大小...
        if (mp.getVideoHeight() != 0 && mp.getVideoWidth() != 0) {
            ViewGroup.LayoutParams params = videoPlayer.getLayoutParams();
            if (videoAdInfo.landscape) {
                // 横屏视频
                if (mp.getVideoHeight() != 0) {
                    params.height = dm.heightPixels;
                    params.width = params.height * mp.getVideoWidth() / mp.getVideoHeight();
                }
            } else {
                if (mp.getVideoWidth() != 0) {
                    params.width = dm.widthPixels;
                    params.height = params.width * mp.getVideoHeight() / mp.getVideoWidth();
                }
            }
            videoPlayer.requestLayout();
            // The mask is sized to match the video, so the end-of-play overlay covers exactly the
            // picture area.
            ViewGroup.LayoutParams maskParams = maskView.getLayoutParams();
            maskParams.width = params.width;
            maskParams.height = params.height;
            maskView.requestLayout();
        }
        // Replaces the normalised duration with the player's real length in whole seconds. For
        // example, 15480 ms becomes 15.
        long dur = mp.getDuration() / 1000;
        if (dur != duration) {
            // 修改为精确值..
            duration = dur;
        }
        lastCountDown = duration;
        EventTracker.trackEvent("ad_" + videoAdInfo.id, "video_load_finish");
        mediaPlayerRef = new WeakReference<>(mp);
        // The mute state chosen before preparation is applied to the new player here.
        float volume = muted ? 0 : 1;
        mp.setVolume(volume, volume);
        playing = true;
        // The spinner, replay and mask views are hidden only while the spinner is running, which
        // is the case after the initial load and after a resume seek starts it again.
        if (loadingAnimator.isStarted()) {
            loadingAnimator.cancel();
            loadingView.setVisibility(View.GONE);
            replayView.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
        }
        MainHandler.getInstance().removeCallbacks(progressRunnable);
        MainHandler.getInstance().postDelayed(progressRunnable, 1000);
        mp.setOnSeekCompleteListener(new VideoSeekListener(this));
    }
}
