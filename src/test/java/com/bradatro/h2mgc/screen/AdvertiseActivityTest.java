/*
 * Drives the startup ad end to end against the backend rule. Setup clears the H5 package list,
 * runs AdStartupFetchTask and polls until AdResult.loadCached returns an ad, which happens once
 * the banner file is in the cache directory. show() starts home, takes the AdvertiseActivity
 * intent that home launched and builds the ad screen from it. It keeps home and that intent so a
 * test can hand the ad's result back. The tests cover the timed exit, a tap that opens the landing
 * page and then the update reported meanwhile, the close button, and parsing an https banner
 * address.
 */
package com.bradatro.h2mgc.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.net.http.ConfigCache;

import com.belsanex.common.h5cache.H5CacheManager;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.cache.h5.H5CacheUpdateInfo;
import com.bradatro.h2mgc.server.BackendServer;
import com.bradatro.h2mgc.ui.TinyHomeWebKitActivity;
import com.bradatro.h2mgc.ui.h5cache.H5UpdateActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The startup ad fetched from the server, its banner downloaded, shown with timeout, tap and close. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseActivityTest {
    private static final String LANDING = "https://pages.example/game/ad/landing.html";

    @Rule
    public BackendServer backend = new BackendServer();

    private File banner;
    private TinyHomeWebKitActivity home;
    private Intent shown;

    @Before
    public void fetchTheStartupAd() throws Exception {
        // Marks privacy as agreed in ConfigCache before any screen is started.
        ConfigCache.getInstance().put("prvcy_agree", "20240101");
        // No H5 packages, so the update check answers at once.
        H5CacheManager.savePackagePaths(RuntimeEnvironment.getApplication(), new ArrayList<String>());
        banner = new File(RuntimeEnvironment.getApplication().getCacheDir(), "advertise");
        // get waits at most ten seconds for the task itself; the banner download can still be
        // running afterwards, hence the poll below.
        new AdStartupFetchTask().execute().get(10, TimeUnit.SECONDS);
        // At most 600 rounds of 50 ms, about 30 seconds, stopping as soon as an ad is cached; a
        // timeout surfaces as the assertNotNull failure in show().
        for (int i = 0; i < 600 && AdResult.loadCached() == null; i++) {
            Thread.sleep(50);
        }
    }

    private AdvertiseActivity show() {
        AdResult ad = AdResult.loadCached();
        assertNotNull(ad); // cached once its banner is downloaded
        assertEquals(301, ad.getAdId());
        assertTrue(banner.length() > 0);
        // the next start of home shows the cached ad in the splash's place
        home = Robolectric.buildActivity(TinyHomeWebKitActivity.class, new Intent()).setup().get();
        // The started intent is kept in a field because the tap test hands a result back to home
        // under this same intent.
        shown = shadowOf(home).getNextStartedActivity();
        assertEquals(AdvertiseActivity.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(AdvertiseActivity.class, shown).setup().get();
    }

    @Test
    public void adLeavesWhenItsDurationIsOver() {
        AdvertiseActivity activity = show();
        // Idling 2900 ms and then 200 ms more pins the ad's display time between 2.9 and 3.1
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        // A timed exit reports RESULT_OK, the same result home later receives after a tap.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void tapOpensTheAdsUrlAndHomeThenTheUpdateReportedMeanwhile() throws Exception {
        AdvertiseActivity activity = show();
        // The update arrives while the ad is showing; it is expected to be held back until home
        // receives the ad's result, not shown over the ad.
        activity.onUpdateAvailable(0, null, new H5CacheUpdateInfo(new JSONObject("{force:true,version:3}")));
        activity.findViewById(R.id.ad_imageswitcher).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LANDING, opened.getDataString());
        assertTrue(activity.isFinishing());
        // Only this RESULT_OK under the ad's own intent makes home start H5UpdateActivity, and the
        // status given to onUpdateAvailable comes through as ty_status 0.
        shadowOf(home).receiveResult(shown, Activity.RESULT_OK, null);
        Intent update = shadowOf(home).getNextStartedActivity();
        assertEquals(H5UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(0, update.getIntExtra("ty_status", -1));
    }

    @Test
    public void anHttpsBannerIsFetchedFromItsOwnAddress() throws Exception {
        String https = "https://img.gamehub.example/files/ad_banner.png";
        // Builds the server's response shape by hand: data.pageList holds the ad entries, here one
        // with an id and an https banner address.
        AdResult ad = AdResult.fromJson(new JSONObject().put("data", new JSONObject()
                .put("pageList", new JSONArray().put(new JSONObject().put("id", 302).put("banner", https)))));
        assertEquals(https, ad.getThumbnailUrl());
    }

    @Test
    public void closeLeavesBeforeTheTimeout() {
        AdvertiseActivity activity = show();
        activity.findViewById(R.id.ad_close).performClick();
        assertTrue(activity.isFinishing());
        // Unlike a tap, closing finishes without starting the landing page or anything else.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
