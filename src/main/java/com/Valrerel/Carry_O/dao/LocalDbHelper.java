/*
 * Defines the on-device database local_data.db at schema version 1, where the BaseDao subclasses
 * keep waybill read flags and inbox messages.
 */
package com.Valrerel.Carry_O.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDbHelper extends SQLiteOpenHelper {

    public LocalDbHelper(Context context) {
        super(context, "local_data.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE main.waybill (id INTEGER,read INTEGER);");
        db.execSQL("CREATE TABLE main.message (id INTEGER PRIMARY KEY,type INTEGER,title TEXT,info TEXT,data TEXT,time INTEGER,read INTEGER);");
        db.execSQL("CREATE INDEX 'main'.'index' ON message (id ASC, time ASC);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
