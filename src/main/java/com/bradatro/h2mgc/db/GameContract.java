/*
 * Holds the content URI that TinyGameCenterProvider maps to the game table.
 */
package com.bradatro.h2mgc.db;

import android.net.Uri;

public final class GameContract implements ContentUriSource {
    public static final Uri contentUri = Uri.parse("content://com.bradatro.h2mgc.db/game");
}
