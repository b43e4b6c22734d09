/*
 * Runs UserInfoTask against BackendServer with a service token in ConfigCache. It checks that the
 * UserWallet handed to the task's callback has 1250 comicsMoney and 12 comicsNumber.
 */
package com.bradatro.h2mgc.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import app.net.http.ConfigCache;

import com.bradatro.h2mgc.server.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTaskTest {
    @Rule
    public BackendServer server = new BackendServer();

    @Test
    public void walletOfTheSignedInUser() throws Exception {
        ConfigCache.getInstance().put("tg_service_token", "token-alice");
        // The one-element array lets the lambda hand the wallet out to the test thread.
        final UserWallet[] wallet = new UserWallet[1];
        // get() waits up to 10 s for the background work; the idle that follows runs anything the
        // task posted to the main looper, such as its callback, before the wallet is read.
        new UserInfoTask(w -> wallet[0] = w).execute().get(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertEquals(1250, wallet[0].comicsMoney);
        assertEquals(12, wallet[0].comicsNumber);
    }
}
