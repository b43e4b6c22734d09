/*
 * Builds and runs the CREATE TABLE statements for the game and home tables in a shared
 * StringBuilder. The game table keys rows uniquely by game_id and adds stamp_time. The home table
 * keeps only data and encry after its autoincrement id.
 */
package com.bradatro.h2mgc.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 表结构
 */
public class TableSchema {

    static void createGameTable(SQLiteDatabase db, StringBuilder sb) {
        // A builder passed in is emptied first, so text from the previous statement does not end
        // up in this one. A null builder is replaced by a new one.
        if (sb == null) {
            sb = new StringBuilder();
        } else {
            sb.delete(0, sb.length());
        }
        String tableName="game";
        sb.append("CREATE TABLE ");
        sb.append(tableName);//表名
        sb.append("(");
        sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");//数据库ID
        sb.append("game_id").append(" TEXT,");
        sb.append("data").append(" BLOB,");//数据
        sb.append("encry").append(" TEXT,");
        sb.append("stamp_time").append(" INTEGER");
        sb.append(", UNIQUE(");
        sb.append("game_id");
        sb.append(")");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    static void createHomeTable(SQLiteDatabase db, StringBuilder sb) {
        if (sb == null) {
            sb = new StringBuilder();
        } else {
            sb.delete(0, sb.length());
        }
        String tableName="home";
        sb.append("CREATE TABLE ");
        sb.append(tableName);//表名
        sb.append("(");
        sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");//数据库ID
        sb.append("data").append(" BLOB,");//数据
        sb.append("encry").append(" TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }
}
