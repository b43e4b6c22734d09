/*
 * Splash screen that waits for both a two-second timer and the H5 cache check before closing.
 * onCreate posts message 1024 and starts the check, and whichever of the two ends second closes
 * the screen. When the check has reported an update, H5UpdateActivity opens first. The back key is
 * ignored while the screen shows.
 */
package com.bradatro.h2mgc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import app.net.http.ConfigCache;

import com.belsanex.common.h5cache.H5CachePackage;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.cache.h5.H5CacheUpdateCallback;
import com.bradatro.h2mgc.cache.h5.H5CacheUpdateInfo;
import com.bradatro.h2mgc.cache.h5.H5CacheUpdateScheduler;
import com.bradatro.h2mgc.report.tracker.PageViewTracker;
import com.bradatro.h2mgc.ui.h5cache.H5UpdateActivity;
import com.bradatro.h2mgc.util.DisplayUtil;
import com.bradatro.h2mgc.util.LaunchUtils;

public class SplashActivity extends BaseActivity implements H5CacheUpdateCallback {

    /**
     * These two flags make up the exit condition: each callback sets its own flag and then checks
     * the other.
     */
    private boolean timedOut = false;
    private boolean updateReady = false;
    /**
     * A value of -1 means no update, and finishWithUpdate opens the update screen only for a
     * status of zero or more with updateInfo present.
     */
    private int updateStatus = -1;
    private H5CachePackage cachePackage;
    private H5CacheUpdateInfo updateInfo;

    private void finishWithUpdate() {
        if (updateStatus >= 0 && updateInfo != null) {
            Intent intent = new Intent(SplashActivity.this, H5UpdateActivity.class);
            intent.putExtra("com.bradatro.h2mgc.rprt_from_app", getPageName());
            intent.putExtra("ty_status", updateStatus);
            intent.putExtra("h5_cache_pkg", cachePackage);
            intent.putExtra("h5_update_info", updateInfo);
            LaunchUtils.startActivitySafe(SplashActivity.this, intent);
            if (DisplayUtil.isForceDarkEnabled()) {
                overridePendingTransition(0, 0);
            }
        }
        finish();
    }

    @Override
    public void onCheckFinished(boolean success) {
        updateReady = true;
        // The timer has already fired, so the check is the last to finish and the screen closes
        // without an update screen.
        if (timedOut) {
            finish();
        }
    }

    @Override
    public void onUpdateAvailable(int status, H5CachePackage cachePackage, H5CacheUpdateInfo updateInfo) {
        updateStatus = status;
        this.cachePackage = cachePackage;
        this.updateInfo = updateInfo;
        updateReady = true;
        if (timedOut) {
            finishWithUpdate();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1024) {
            // The first-entry time is written when the timer fires, whether or not the screen
            // closes yet.
            ConfigCache.getInstance().put("first_enter", String.valueOf(System.currentTimeMillis()));
            ConfigCache.getInstance().saveAsync();
            timedOut = true;
            if (updateReady) {
                finishWithUpdate();
            }
        }
    }

    @Override
    protected String getPageName() {
        return "splash";
    }

    @Override
    public void finish() {
        super.finish();
        // The same appear and disappear pair is used on entry in onCreate and on exit here.
        overridePendingTransition(R.anim.appear, R.anim.disappear);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        overridePendingTransition(R.anim.appear, R.anim.disappear);
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(R.layout.splash);
        handler.sendEmptyMessageDelayed(1024, 2000L);
        PageViewTracker.getInstance().start();
        H5CacheUpdateScheduler.checkAllPackages(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back is consumed on key down, so the splash cannot be skipped.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
