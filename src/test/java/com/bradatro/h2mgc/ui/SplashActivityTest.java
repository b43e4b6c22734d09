/*
 * Runs SplashActivity against the backend rule in two cases. With an empty saved package list, the
 * splash finishes after its two-second delay and starts nothing. When the backend forces an update
 * of the game_platform package, the splash hands over to H5UpdateActivity with status 0 and
 * finishes. That screen shows the new-package title, installs the update, opens home without a
 * splash and leaves the stored package at version 2.
 */
package com.bradatro.h2mgc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.net.http.ConfigCache;

import com.belsanex.common.h5cache.H5CacheManager;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.server.BackendServer;
import com.bradatro.h2mgc.ui.h5cache.H5UpdateActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The splash with the H5 update check; a forced update through H5UpdateActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public BackendServer backend = new BackendServer();

    @Before
    public void privacyAgreed() {
        ConfigCache.getInstance().put("prvcy_agree", "20240101");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 50 ms of real time and advances the paused looper by 100 ms so delayed
        // posts fire too; at most 600 rounds, about 30 seconds.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void splashFinishesAfterTwoSecondsWithNoPackages() {
        H5CacheManager.savePackagePaths(RuntimeEnvironment.getApplication(), new ArrayList<String>());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling 1900 ms and then 200 ms more pins the splash's finish between 1.9 and 2.1
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        // With no packages there is nothing to update, so the splash just closes.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateInstallsThroughTheUpdateScreenAndOpensHome() throws Exception {
        backend.forceH5Update("game_platform");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(H5UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(0, update.getIntExtra("ty_status", -1)); // the first check of this package
        // The splash closes as it hands over, so it is not left under the update screen.
        assertTrue(splash.isFinishing());

        H5UpdateActivity screen = Robolectric.buildActivity(H5UpdateActivity.class, update).setup().get();
        assertEquals(screen.getString(R.string.h5_cache_title_new), ((TextView) screen.findViewById(R.id.title)).getText());
        // The screen finishes on its own once the install is done; the wait gives the background
        // download time to complete.
        waitFor(screen::isFinishing);
        // Home is started through the application, not the update screen's own shadow.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TinyHomeWebKitActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("EXTRA_NO_SPLASH", false));
        assertEquals(2, H5CacheManager.getInstance(screen).getPackages().get(0).getVersion());
    }
}
