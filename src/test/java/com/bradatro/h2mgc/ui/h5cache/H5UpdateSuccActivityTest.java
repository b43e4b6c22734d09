/*
 * Builds H5UpdateSuccActivity with a prvcy_agree value in ConfigCache, then advances the main
 * looper clock to check the countdown text and when the home page is started. After 3 s the label
 * reads 7. At 10.5 s nothing has started yet, and by 11.5 s home has started with EXTRA_NO_SPLASH
 * set to true.
 */
package com.bradatro.h2mgc.ui.h5cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.net.http.ConfigCache;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.ui.TinyHomeWebKitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J5: the success page counts down from 10 s, then opens home without the splash. */
@RunWith(RobolectricTestRunner.class)
public class H5UpdateSuccActivityTest {
    @Test
    public void countdownEndsInTheHomePage() {
        // The prvcy_agree key is set before the activity is built, so the page is set up with that
        // key present.
        ConfigCache.getInstance().put("prvcy_agree", "20240101");
        H5UpdateSuccActivity page = Robolectric.buildActivity(H5UpdateSuccActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(page.getString(R.string.use_new_h5_cache_now, 7), ((TextView) page.findViewById(R.id.action)).getText());
        // 3 s + 7.5 s puts the clock at 10.5 s; no start is expected yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        // The check uses the application's shadow, which records starts made from any context,
        // including the page's.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TinyHomeWebKitActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(true, home.getBooleanExtra("EXTRA_NO_SPLASH", false));
    }
}
