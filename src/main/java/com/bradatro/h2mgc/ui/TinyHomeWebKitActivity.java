package com.bradatro.h2mgc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.AsyncTaskRunner;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.cache.h5.H5CacheUpdateState;
import com.bradatro.h2mgc.screen.AdResult;
import com.bradatro.h2mgc.screen.AdStartupFetchTask;
import com.bradatro.h2mgc.screen.AdvertiseActivity;
import com.bradatro.h2mgc.task.WebkitUpgradeChecker;
import com.bradatro.h2mgc.ui.h5cache.H5UpdateActivity;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.bradatro.h2mgc.webkit.PageLoadTask;
import com.bradatro.h2mgc.webkit.TinyWebView;
import com.bradatro.h2mgc.webkit.WebActivity;
import com.bradatro.h2mgc.webkit.WebViewContainer;

import java.io.File;

/**
 * The home screen: the H5 home page ("web_kit", else the platform index) in a TinyWebView. It
 * shows the splash, or the cached startup ad, first unless started with EXTRA_NO_SPLASH (the
 * privacy and H5-update screens come straight here).
 */
public class TinyHomeWebKitActivity extends WebActivity {
    private static final int REQUEST_AD = 1;
    static final String HOME_URL = "https://static.games.example/game/platform/index.html?t=tiny";

    private TinyWebView webContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("web_kit");
            if (!intent.getBooleanExtra("EXTRA_NO_SPLASH", false)) {
                // A startup ad already fetched (banner downloaded) takes the splash's place; it runs
                // the same H5 check and answers RESULT_OK. The fetch readies the next start's ad.
                AdResult ad = AdResult.loadCached();
                if (ad != null) {
                    startActivityForResult(new Intent(this, AdvertiseActivity.class).putExtra("ad", ad), REQUEST_AD);
                } else {
                    LaunchUtils.startActivitySafe(this, new Intent(this, SplashActivity.class));
                }
                AsyncTaskRunner.executeOnSecondarySafely(new AdStartupFetchTask(), new Void[0]);
            }
        }
        if (TextUtils.isEmpty(url)) {
            url = HOME_URL;
        }
        enableDebugging(url);
        webContainer = new TinyWebView(this, this, true, false);
        webContainer.setPageInfo(reportFrom, getPageName(), null);
        webContainer.markAsMainPage();
        setContentView(webContainer);
        contentView = webContainer;
        AsyncTaskRunner.executeOnPrimarySafely(new PageLoadTask(this, url, true), new Void[0]);
        AsyncTaskRunner.executeOnSecondarySafely(new WebkitUpgradeChecker(this, getString(R.string.app_name),
                new File(getFilesDir(), "miui_webkit").getPath()), new Void[0]);
    }

    /** Back from the ad: an update it held when its link was tapped (AdvertiseActivity.onAdClicked) opens now. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        H5CacheUpdateState state = H5CacheUpdateState.getInstance();
        if (REQUEST_AD == requestCode && state.getStatus() >= 0 && state.getUpdateInfo() != null) {
            Intent intent = new Intent(this, H5UpdateActivity.class);
            intent.putExtra("com.bradatro.h2mgc.rprt_from_app", getPageName());
            intent.putExtra("ty_status", state.getStatus());
            intent.putExtra("h5_cache_pkg", state.getCachePackage());
            intent.putExtra("h5_update_info", state.getUpdateInfo());
            state.setStatus(-1);
            LaunchUtils.startActivitySafe(this, intent);
        }
    }

    /**
     * The home is singleTask: a later start (a link routed by LaunchUtils or JointActivity) reaches
     * it here and its "web_kit" page is loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String link = intent.getStringExtra("web_kit");
        if (!TextUtils.isEmpty(link) && webContainer != null) {
            url = link;
            AsyncTaskRunner.executeOnPrimarySafely(new PageLoadTask(this, url, true), new Void[0]);
        }
    }

    /** The page's back_to_native: the same as the back key once the page has no history left. */
    public void handleBackPress() {
        onBackPressed();
    }

    @Override
    public boolean canHandle() {
        return webContainer != null && webContainer.getBaseWebViewClient().currpageCanGoback();
    }

    @Override
    protected WebViewContainer getWebViewContainer() {
        return webContainer;
    }

    @Override
    protected String getPageName() {
        return "home";
    }
}
