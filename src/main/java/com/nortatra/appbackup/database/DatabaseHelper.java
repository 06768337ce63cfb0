/*
 * Opens the `db_app_backup` database through `SQLiteOpenHelper` and delegates table work to
 * `AppDS`. On first creation it builds the app table, and on any version change it drops and
 * recreates it, so stored rows are discarded. A single instance is built lazily from the context
 * passed to the first `getInstance` call.
 */
package com.nortatra.appbackup.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "db_app_backup";
    /**
     * Raising this value makes `onUpgrade` run, which wipes the app table.
     */
    public static final int DB_VERSION = 2;
    private static Context mContext;

    private static class DBHelperHolder {
        private static final DatabaseHelper INSTANCE = new DatabaseHelper(mContext);
    }

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static DatabaseHelper getInstance(Context context) {
        // Only the first call's context reaches the constructor; later calls just change the
        // context handed to `AppDS` in the callbacks.
        mContext = context;
        return DBHelperHolder.INSTANCE;
    }

    private Object readResolve() {
        return DBHelperHolder.INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Initialize your tables here(synchronously)
        AppDS.getInstance(mContext, db).createTable();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onDelete(db);
        onCreate(db);
    }

    public void onDelete(SQLiteDatabase db) {
        AppDS.getInstance(mContext, db).deleteTable();
    }
}
