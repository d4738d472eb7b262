/*
 * Gives each DAO subclass a writable handle to the app's local SQLite store, opened through
 * LocalDbHelper with the application context at construction.
 */
package com.Valrerel.Carry_O.dao;

import android.database.sqlite.SQLiteDatabase;

import com.Valrerel.Carry_O.Expand.ApplicationEx;

public abstract class BaseDao {

    private String className = this.getClass().getName();

    protected SQLiteDatabase database;

    protected BaseDao() {
        LocalDbHelper localDbHelper = new LocalDbHelper(ApplicationEx.getAppContext());
        database = localDbHelper.getWritableDatabase();
    }

}
