/*
 * Checks where GameInfoLoader gets a game's orientation in three steps. First it comes from the
 * BackendServer rule, then from a stale provider row that the server renews, and last from a fresh
 * row with the server stopped.
 */
package com.bradatro.h2mgc.gameinfo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import com.bradatro.h2mgc.db.GameContract;
import com.bradatro.h2mgc.server.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameInfoLoaderTest {
    @Rule
    public BackendServer server = new BackendServer();

    /**
     * Waits up to 10 seconds for the task. It then idles the main looper so the result callback,
     * posted there, has filled result[0] before it is read.
     */
    private static GameInfo load(String gameId) throws Exception {
        final GameInfo[] result = new GameInfo[1];
        new GameInfoLoader(info -> result[0] = info, gameId).execute().get(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void orientationComesFromTheServerThenFromTheProvider() throws Exception {
        assertTrue(load("1001").isLandscape());
        // A row older than two hours whose content the server answers unchanged is returned and renewed.
        ContentValues old = new ContentValues();
        old.put("stamp_time", 0L);
        // A null selection updates every row, so the stored 1001 row gets stamp 0 and counts as
        // older than two hours.
        RuntimeEnvironment.getApplication().getContentResolver().update(GameContract.contentUri, old, null, null);
        assertTrue(load("1001").isLandscape());
        // Within two hours the stored row answers without the server.
        server.stop();
        assertTrue(load("1001").isLandscape());
    }
}
