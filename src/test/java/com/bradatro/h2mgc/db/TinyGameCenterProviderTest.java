/*
 * Round-trips rows through the app's ContentResolver at GameContract.contentUri. It inserts two
 * games, updates one, reads them newest first, then deletes the other and counts what remains.
 */
package com.bradatro.h2mgc.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TinyGameCenterProviderTest {
    /**
     * Builds a full row whose encry value comes from the stamp (stamp 3 gives e3), so a query
     * result shows which write it came from.
     */
    private static ContentValues row(String gameId, long stamp) {
        ContentValues cv = new ContentValues();
        cv.put("game_id", gameId);
        cv.put("data", "{}".getBytes());
        cv.put("encry", "e" + stamp);
        cv.put("stamp_time", stamp);
        return cv;
    }

    @Test
    public void insertQueryUpdateDelete() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = resolver.insert(GameContract.contentUri, row("1001", 1));
        assertEquals(GameContract.contentUri.getAuthority(), first.getAuthority());
        resolver.insert(GameContract.contentUri, row("1002", 2));
        // The selection matches only game 1001, so exactly one row is updated, moving its stamp to
        // 3.
        assertEquals(1, resolver.update(GameContract.contentUri, row("1001", 3), "game_id=?", new String[]{"1001"}));

        // Sorting by stamp_time descending puts 1001 (stamp 3) ahead of 1002 (stamp 2). Column 1
        // of allColumns is read as that row's encry value.
        Cursor cursor = resolver.query(GameContract.contentUri, ProjectionColumns.allColumns, null, null, "stamp_time DESC");
        cursor.moveToFirst();
        assertEquals("e3", cursor.getString(1));
        cursor.close();

        // Deleting 1002 leaves only the updated row, so the later count is 1.
        assertEquals(1, resolver.delete(GameContract.contentUri, "game_id=?", new String[]{"1002"}));
        cursor = resolver.query(GameContract.contentUri, ProjectionColumns.allColumns, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
