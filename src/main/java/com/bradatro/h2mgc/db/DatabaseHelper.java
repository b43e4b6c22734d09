/*
 * Gives the process one SQLiteOpenHelper for tinygamecenter.db and builds the schema through
 * TableSchema. Both onUpgrade and onDowngrade call dropAllTables, which removes every user table
 * and view and then calls onCreate. A change of schema version in either direction therefore
 * discards all stored rows. onCreate catches and prints any error from table creation instead of
 * throwing it.
 */
package com.bradatro.h2mgc.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;

import app.base.util.log.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

    private DatabaseHelper(Context context) {
        // Schema version 2. Raising or lowering this number makes the next open run onUpgrade or
        // onDowngrade, and both wipe all data.
        super(context, "tinygamecenter.db",null, 2);
    }

    private static volatile DatabaseHelper instance = null;

    /**
     * Double-checked locking on the volatile field creates one helper per process. The helper
     * keeps the Context from the first caller, and later callers' contexts are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if(instance == null){
            synchronized (DatabaseHelper.class) {
                if(instance == null){
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    private void createTables(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder(1024);
        TableSchema.createGameTable(db, sb);
        TableSchema.createHomeTable(db, sb);
    }

    public void dropAllTables(SQLiteDatabase db){
        try {
            // Skips SQLite's sequence table and Android's metadata table. All names are collected
            // first and the tables are dropped only after the cursor has finished walking
            // sqlite_master.
            Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type=? and tbl_name<>'sqlite_sequence'  and tbl_name<>'android_metadata'", new String[]{"table"}, null, null, null);
            if(cursor.moveToFirst()){
                ArrayList selectionList = new ArrayList(cursor.getCount());
                do{
                    String sql = "DROP TABLE IF EXISTS " + cursor.getString(0) + ";";
                    selectionList.add(sql);
                }while (cursor.moveToNext());
                Iterator iterator = selectionList.iterator();
                while (iterator.hasNext()){
                    String sql = (String) iterator.next();
                    db.execSQL(sql);
                }
            }
            cursor.close();
            Cursor viewCursor = db.query("sqlite_master", new String[]{"name"}, "type=?", new String[]{"view"}, null, null, null);
            if(viewCursor.moveToFirst()){
                ArrayList selectionList = new ArrayList(viewCursor.getCount());
                do{
                    String sql = "DROP VIEW IF EXISTS " + viewCursor.getString(0) + ";";
                    selectionList.add(sql);
                }while (viewCursor.moveToNext());
                Iterator iterator = selectionList.iterator();
                while (iterator.hasNext()){
                    String sql = (String) iterator.next();
                    db.execSQL(sql);
                }
            }
            viewCursor.close();
        } catch (Throwable throwable) {
            Logger.error(throwable);
        }
        // Runs even when the drop threw, so the game and home tables are rebuilt after every
        // version change.
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            createTables(db);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTables(db);
    }
}
