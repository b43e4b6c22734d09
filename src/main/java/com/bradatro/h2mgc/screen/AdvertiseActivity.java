/*
 * Shows the cached banner for the ad passed as the ad extra. It holds the screen until the ad's
 * duration has elapsed or the user closed it, and the H5 cache check has reported back. Timeout
 * message 256 sets timedOut, and onUpdateAvailable or onCheckFinished sets updateReceived;
 * whichever comes second leaves the screen. It goes through H5UpdateActivity when an update was
 * reported, or simply finishes with RESULT_OK. Tapping the ad opens its URL and finishes at once.
 */
package com.bradatro.h2mgc.screen;

import app.stat.EventTracker;
import com.belsanex.common.h5cache.H5CachePackage;
import com.belsanex.reporter.model.Report;
import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.report.tracker.PageViewTracker;
import com.bradatro.h2mgc.cache.h5.H5CacheUpdateInfo;
import com.bradatro.h2mgc.cache.h5.H5CacheUpdateScheduler;
import com.bradatro.h2mgc.cache.h5.H5CacheUpdateState;
import com.bradatro.h2mgc.cache.h5.H5CacheUpdateCallback;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.bradatro.h2mgc.ui.h5cache.H5UpdateActivity;
import com.bradatro.h2mgc.util.DisplayUtil;
import com.bradatro.h2mgc.util.LaunchUtils;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.lang.reflect.Method;

/**
 * Startup Ad ui
 */
public class AdvertiseActivity extends BaseActivity implements ViewSwitcher.ViewFactory,H5CacheUpdateCallback {

    private ImageSwitcher imageSwitcher;
    private TextView closeButton;
    private AdResult adResult;
    /**
     * Set when the ad's time ran out or it was closed; the update callbacks read it to decide
     * whether to leave now.
     */
    boolean timedOut = false;
    /**
     * Set by either update callback; the timeout path and AdCloseClickListener read it.
     */
    boolean updateReceived = false;
    /**
     * The update type from onUpdateAvailable; -1 means none was reported, which the >= 0 checks
     * rely on.
     */
    private int updateStatus = -1;
    private H5CachePackage cachePackage;
    private H5CacheUpdateInfo updateInfo;
    /**
     * The ad's id, as used in page names and tracking keys.
     */
    int adId;

  @Override
  public View makeView() {
      ImageView imageView = new ImageView(this);
      imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.MATCH_PARENT,
              -1));
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      return imageView;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      initViews();

      // Without an ad there is nothing to show, so the caller gets RESULT_OK straight away.
      adResult = getIntent().getParcelableExtra("ad");
      if(null == adResult){
          setResult(RESULT_OK);
        finish();
        return;
    }
    adId = adResult.getAdId();
    long duration = adResult.getDuration();
    // The duration is in seconds, e.g. 5 posts the timeout 5000 ms later; 0 times out without
    // delay.
    handler.sendEmptyMessageDelayed(256, duration * 1000L);

    new Report.Builder()
            .setEvent("EVENT_PV")
            .setPage(getPageName())
            .setGameId(String.valueOf(adId))
            .create()
            .send();

     PageViewTracker.getInstance().trackPageView();
     // Starts the cache check with this activity as callback, so onUpdateAvailable and
     // onCheckFinished end the wait.
     H5CacheUpdateScheduler.checkAllPackages(this);
  }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != handler) {
            // Drops any pending timeout so handleMessage cannot run after destroy; the handler
            // null checks elsewhere rely on it being cleared here.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }

  private void initViews(){
      setContentView(R.layout.advertise_layout);

      boolean fullScreen = AppConfig.getInstance().isFullScreen();
      setFullScreen(fullScreen);
        // The reflective call is best effort: if the method is absent or fails, the window keeps
        // its flags.
        try {
            Method methodAddExtraFlags = Window.class.getMethod("addExtraFlags", int.class);
            int extraFlags = 1792;
            methodAddExtraFlags.invoke(getWindow(), extraFlags);
        } catch (Exception e) {
            // ignore
        }

      imageSwitcher = findViewById(R.id.ad_imageswitcher);
      imageSwitcher.setFactory(this);
      imageSwitcher.setInAnimation(this, R.anim.appear);
      imageSwitcher.setOutAnimation(this, R.anim.disappear);
      // Reads the banner that AdDownloadTask saved in the cache directory.
      final Drawable drawable = BitmapDrawable.createFromPath(getCacheDir() + "/advertise");
      imageSwitcher.setImageDrawable(drawable);
      closeButton = findViewById(R.id.ad_close);
      imageSwitcher.setOnClickListener(adClickListener);
      closeButton.setOnClickListener(closeListener);
  }

    @Override
    protected String getPageName() {
        // E.g. adId 42 gives ad42; reports and click tracking use this name.
        return "ad" + adId;
    }

    /**
     * Field initializers run at construction, so both listeners exist when initViews attaches them
     * in onCreate.
     */
    private View.OnClickListener closeListener = new AdCloseClickListener(this);

    private View.OnClickListener adClickListener = new AdClickListener(this);

    private void finishWithResult(){
        // Closes any loading dialog the close button opened before finishing.
        dismissLoadingDialog();
        if(null != handler) {
            handler.removeMessages(256);
        }
        setResult(RESULT_OK);
        finish();
    }

    final void launchUpdateOrFinish() {
        // Opens the update screen only if onUpdateAvailable stored a type and info.
        if (updateStatus >= 0 && updateInfo != null) {
            Intent intent = new Intent(AdvertiseActivity.this, H5UpdateActivity.class);
            intent.putExtra("com.bradatro.h2mgc.rprt_from_app",
                    AdvertiseActivity.this.getPageName());
            intent.putExtra("ty_status", updateStatus);
            intent.putExtra("h5_cache_pkg", cachePackage);
            intent.putExtra("h5_update_info", updateInfo);

            LaunchUtils.startActivitySafe(this, intent);

            // With forced dark mode, the switch to the update screen has no animation.
            if (DisplayUtil.isForceDarkEnabled()) {
                overridePendingTransition(0, 0);
            }
        }

        // The ad screen always finishes, whether or not the update screen was opened.
        finishWithResult();
    }

    final void onAdClicked() {
        if (updateStatus >= 0) {
            // A click skips the update screen, so a reported update is handed to
            // H5CacheUpdateState instead.
            H5CacheUpdateState.getInstance().setState(updateStatus, cachePackage, updateInfo);
        }

    if(null == adResult){
      finishWithResult();
      return;
    }
    String url = adResult.getUrl();
    if(!TextUtils.isEmpty(url)){
      Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(url));
            LaunchUtils.startActivitySafe(this,intent);
          // Tracking and the click report run only if nothing above them threw.
          EventTracker.trackEvent("ad_"+adId,"click");

            ClickReporter.reportClick(reportFrom, getPageName(), "click_ad_" + adId);
        } catch (Exception e) {
          Log.w("",e);
        }

    }
    // Reached with or without a URL and even after a failed launch, so a click always ends the
    // screen.
    finishWithResult();
  }

    @Override
    public void onUpdateAvailable(int type, H5CachePackage pkg, H5CacheUpdateInfo info) {
        updateStatus = type;
        cachePackage = pkg;
        updateInfo = info;
        updateReceived = true;

        // If the ad already timed out or was closed, leave now; otherwise handleMessage does it
        // later.
        if (timedOut) {
            launchUpdateOrFinish();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Treats the delivered message as the timeout posted in onCreate.
        timedOut = true;

        if (updateReceived) {
            launchUpdateOrFinish();
        }
    }

    @Override
    protected boolean isLoadingEnabled() {
        return false;
    }

    @Override
    public void onCheckFinished(boolean newVersion) {
        // Marks the check as done without storing an update type; a later timeout goes through
        // launchUpdateOrFinish, which opens the update screen only if onUpdateAvailable stored
        // one.
        updateReceived = true;

        if (timedOut) {
            // This path finishes directly, without opening the update screen even if one was
            // reported earlier.
            finishWithResult();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the ad cannot be dismissed with the back key and the close button
        // is the way out.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
