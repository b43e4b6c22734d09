/*
 * Serves query, insert, update and delete on two tables through content URIs, using the shared
 * DatabaseHelper that onCreate obtains. Each operation maps the URI to a table name with the
 * static UriMatcher. The caller's selection, arguments and values then go straight to
 * SQLiteDatabase, and an unmatched URI throws IllegalArgumentException. Only the bare table paths
 * match, so a URI with a row id appended, such as the one insert returns, is rejected by every
 * operation.
 */
package com.bradatro.h2mgc.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Exposes the game and home tables under the com.bradatro.h2mgc.db authority. Match code 0
 * selects game and 1 selects home.
 */
public class TinyGameCenterProvider extends ContentProvider {

    /**
     * Set in onCreate, which the platform calls before query, insert, update or delete.
     */
    private DatabaseHelper dbHelper;
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.bradatro.h2mgc.db","game", 0);
        uriMatcher.addURI("com.bradatro.h2mgc.db","home", 1);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName=null;
        switch (uriMatcher.match(uri)) {
            case 0: {
                tableName="game";
            }
            break;
            case 1: {
                tableName="home";
            }
            break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Returns the number of rows removed. A null selection deletes every row in the table.
        return db.delete(tableName, selection, selectionArgs);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Callers that ask for a URI's MIME type get this exception instead of a type.
        throw new UnsupportedOperationException();
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // The returned URI is the table's URI with the new row id appended; the id is -1 when the
        // insert fails.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id=0;
        switch (uriMatcher.match(uri)) {
            case 0: {
                id = db.insert("game", null, values);
                return ContentUris.withAppendedId(uri, id);
            }
            case 1: {
                id = db.insert("home", null, values);
                return ContentUris.withAppendedId(uri, id);
            }
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Only obtains the helper. The database file is opened on the first getReadableDatabase or
        // getWritableDatabase call.
        dbHelper = DatabaseHelper.getInstance(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String tableName=null;
        switch (uriMatcher.match(uri)) {
            case 0: {
                tableName="game";
            }
            break;
            case 1: {
                tableName="home";
            }
            break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // groupBy and having are always null. With a null sortOrder, SQLite chooses the row order.
        return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName=null;
        switch (uriMatcher.match(uri)) {
            case 0: {
                tableName="game";
            }
            break;
            case 1: {
                tableName="home";
            }
            break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Returns the count of rows changed. A null selection updates every row in the table.
        return db.update(tableName, values, selection, selectionArgs);
    }
}
