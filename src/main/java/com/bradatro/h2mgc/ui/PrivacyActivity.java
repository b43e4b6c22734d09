/*
 * Consent screen for the privacy notice, plus the static checks other screens use. isPrivacyAgreed
 * caches whether ConfigCache holds an agreement. shouldNotifyPrivacy reports the screen as due
 * when there is no agreement and the interval since privacy_notify_time has passed. While shown,
 * the activity checks the H5 cache packages and onUpdateAvailable records any update. Agreeing
 * stores the consent and opens either H5UpdateActivity or the web_kit page, while cancel just
 * closes and back ends the process.
 */
package com.bradatro.h2mgc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AppInfo;
import app.net.http.ConfigCache;
import app.base.util.log.Logger;

import com.belsanex.common.h5cache.H5CachePackage;
import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.TinyGameApp;
import com.bradatro.h2mgc.cache.h5.H5CacheUpdateCallback;
import com.bradatro.h2mgc.cache.h5.H5CacheUpdateInfo;
import com.bradatro.h2mgc.cache.h5.H5CacheUpdateScheduler;
import com.bradatro.h2mgc.report.tracker.PageViewTracker;
import com.bradatro.h2mgc.ui.h5cache.H5UpdateActivity;
import com.bradatro.h2mgc.util.DisplayUtil;
import com.bradatro.h2mgc.util.LaunchUtils;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener, H5CacheUpdateCallback {

    /**
     * Boxed so that null means not read yet. It is filled lazily from ConfigCache and set to true
     * on agreement, and being static it lasts for the process.
     */
    private static Boolean privacyAgreed;
    private String webUrl;
    private TextView contentView;
    private NoUnderLineSpan noUnderlineSpan;
    private boolean hasUpdate = false;
    private int updateStatus = -1;
    private H5CachePackage cachePackage;
    private H5CacheUpdateInfo updateInfo;

    public static boolean isPrivacyAgreed() {
        if (privacyAgreed == null) {
            // Any non-empty stored value counts as agreement, and its content is never compared.
            privacyAgreed = !TextUtils.isEmpty(ConfigCache.getInstance().get("prvcy_agree"));
        }
        return privacyAgreed;
    }

    public static boolean shouldNotifyPrivacy() {
        ConfigCache configCache = ConfigCache.getInstance();
        if (isPrivacyAgreed()) {
            return false;
        }
        // With no stored time the default of 0 makes the difference larger than the interval, so
        // the first check is always due.
        long lastTime = configCache.getLong("privacy_notify_time", 0L);
        long current = System.currentTimeMillis();
        // seven days
        return current - lastTime >= 604800000L;
    }

    private void exitApp() {
        // Ends the app outright instead of finishing the activity, so back here never returns to
        // an earlier screen.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1001);
    }

    @Override
    protected String getPageName() {
        return "privacy";
    }

    @Override
    protected boolean isPrivacyChecked() {
        return isPrivacyAgreed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            // Cancel stores nothing, and the shared finish below simply closes the screen.
            case R.id.cancel: {
                break;
            }
            case R.id.action: {
                ConfigCache configCache = ConfigCache.getInstance();
                // Stores the first-entry time and the agreement and saves in the background. It
                // also sets the cached flag at once, so isPrivacyAgreed is true before the save
                // completes.
                configCache.put("first_enter", String.valueOf(System.currentTimeMillis()));
                configCache.put("prvcy_agree", AppInfo.getTodayString());
                configCache.saveAsync();
                privacyAgreed = true;
                TinyGameApp.getInstance().onPrivacyAgreed();
                // An update reported by the check started in onCreate takes precedence over the
                // web page, and if the check has not answered yet, the page opens.
                if (hasUpdate && updateStatus >= 0 && updateInfo != null) {
                    openH5Update();
                } else {
                    Intent intent = new Intent(this, TinyHomeWebKitActivity.class);
                    // webUrl is null when the starting intent had no web_kit extra.
                    intent.putExtra("web_kit", webUrl);
                    intent.putExtra("from_page_name", "privacy");
                    intent.putExtra("EXTRA_NO_SPLASH", true);
                    LaunchUtils.startActivitySafe(this, intent);
                }
                break;
            }
            default:
                // Only the two buttons wired in onCreate use this listener, so any other id
                // throws.
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_privacy);
        contentView = findViewById(R.id.privacy_content);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        Intent intent = getIntent();
        if (intent != null) {
            webUrl = intent.getStringExtra("web_kit");
        }
        setStatusBarStyle(Color.TRANSPARENT, !AppConfig.getInstance().isDarkMode());

        String privacyText = getString(R.string.privacy_content);
        contentView.setText(Html.fromHtml(privacyText));
        contentView.setHighlightColor(Color.TRANSPARENT);
        noUnderlineSpan = new NoUnderLineSpan();
        // The cast relies on the LinkMovementMethod set earlier, which makes the TextView keep its
        // text as a Spannable. The span covers the whole text so no part of it, links included, is
        // underlined.
        Spannable spannable = (Spannable) contentView.getText();
        spannable.setSpan(noUnderlineSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.action).setOnClickListener(this);
        PageViewTracker.getInstance().start();
        // Results arrive through onUpdateAvailable and are acted on only when the user agrees.
        H5CacheUpdateScheduler.checkAllPackages(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back leaves the whole app instead of skipping the consent.
            exitApp();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void openH5Update() {
        Intent intent = new Intent(this, H5UpdateActivity.class);
        intent.putExtra("com.bradatro.h2mgc.rprt_from_app", getPageName());
        intent.putExtra("ty_status", updateStatus);
        intent.putExtra("h5_cache_pkg", cachePackage);
        intent.putExtra("h5_update_info", updateInfo);
        LaunchUtils.startActivitySafe(this, intent);
        // With force dark enabled, the switch to the update screen has no animation.
        if (DisplayUtil.isForceDarkEnabled()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onCheckFinished(boolean success) {

    }

    @Override
    public void onUpdateAvailable(int status, H5CachePackage cachePackage, H5CacheUpdateInfo updateInfo) {
        // Only stores the data, and nothing opens until the agree button is pressed.
        hasUpdate = true;
        updateStatus = status;
        this.cachePackage = cachePackage;
        this.updateInfo = updateInfo;
    }

    /**
     * Underline span that draws with underlining turned off, so the privacy text shows its links
     * without underlines.
     */
    private static class NoUnderLineSpan extends UnderlineSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            Logger.error("ds Line Bg=" + ds.bgColor);
        }
    }
}
