/*
 * Keeps the list of installed apps in one SQLite table, `tb_all_apps`, keyed by package id, and
 * offers table setup, bulk and single-row writes, and name-sorted or name-filtered cursors.
 * `getInstance` stores the context and database in static fields before returning a single lazily
 * built instance. Every later call replaces the stored database, so all methods act on whatever
 * handle the latest caller passed in.
 */
package com.nortatra.appbackup.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import com.nortatra.appbackup.model.AppInfo;

import java.util.List;

public final class AppDS implements BaseDS {

    /**
     * Shared by every caller of `getInstance` and overwritten on each call, so the single instance
     * has no database of its own.
     */
    private static Context mContext;
    private static SQLiteDatabase mDatabase;

    public static final String TABLE_APP = "tb_all_apps";
    public static final String COLUMN_APP_ID = "app_id";
    public static final String COLUMN_APP_NAME = "app_name";
    public static final String COLUMN_APP_VERSION = "app_version";
    public static final String COLUMN_APP_SIZE = "app_size";
    public static final String COLUMN_APP_SOURCE_DIR = "app_source_dir";

    /**
     * `app_id` is the primary key, so the `insert or replace` below overwrites an existing row
     * with the same package id instead of failing.
     */
    static final String CREATE_TABLE_APP = "create table " + TABLE_APP
            + " (" + COLUMN_APP_ID + " text primary key, " + COLUMN_APP_NAME
            + " text not null, " + COLUMN_APP_VERSION + " text not null, "
            + COLUMN_APP_SIZE + " integer not null, "
            + COLUMN_APP_SOURCE_DIR + " text not null);";

    static final String INSERT_TABLE_APP = "insert or replace into " + TABLE_APP + " ("
            + COLUMN_APP_ID + ", " + COLUMN_APP_NAME + ", "
            + COLUMN_APP_VERSION + ", " + COLUMN_APP_SIZE + ", "
            + COLUMN_APP_SOURCE_DIR
            + ") values (?, ?, ?, ?, ?);";

    static final String DELETE_TABLE_APP = "drop table if exists " + TABLE_APP;


    /**
     * `INSTANCE` is built when `AppDSHolder` is first touched, which is inside the first
     * `getInstance` call, after the static fields have been assigned.
     */
    private static class AppDSHolder {
        private static final AppDS INSTANCE = new AppDS(mContext, mDatabase);
    }

    private AppDS(Context ctx, SQLiteDatabase db) {
        mContext = ctx.getApplicationContext();
        mDatabase = db;
    }

    public static AppDS getInstance(Context ctx, SQLiteDatabase db) {
        // The statics must be set before the holder is touched, because the holder's initializer
        // passes them to the constructor; a null `mContext` there would throw on
        // `getApplicationContext`.
        mContext = ctx.getApplicationContext();
        mDatabase = db;
        return AppDSHolder.INSTANCE;
    }


    // BASIC OPERATIONS FOR Sync-ed Apps Table

    @Override
    public void createTable() {
        mDatabase.execSQL(CREATE_TABLE_APP);
    }

    @Override
    public void updateTable() {
        // Dropping and recreating discards every stored row, not just the schema.
        deleteTable();
        createTable();
    }

    @Override
    public void deleteTable() {
        mDatabase.execSQL(DELETE_TABLE_APP);
    }

    @Override
    public boolean isRecordExist() {
        long size = DatabaseUtils.queryNumEntries(mDatabase, TABLE_APP);
        return size > 0;
    }


    // CUSTOM METHODS FOR Synced Apps Table

    public boolean removeAll() {
        // A null where-clause deletes every row; the result is false when the table was already
        // empty.
        int rowDeleted = mDatabase.delete(TABLE_APP, null, null);
        return rowDeleted > 0;
    }

    /**
     * Clears the table first so it mirrors `appList` exactly; each row then gets its own
     * transaction through `insertRecord`, rather than one transaction for the batch.
     */
    public void insertBulkRecords(@NonNull List<AppInfo> appList) {
        removeAll();
        for (AppInfo app : appList) {
            insertRecord(app);
        }
    }

    public void insertRecord(@NonNull AppInfo info) {
        // If any bind or the execute throws, `setTransactionSuccessful` is skipped and
        // `endTransaction` rolls the insert back.
        mDatabase.beginTransaction();

        try {
            SQLiteStatement insertStmt = mDatabase.compileStatement(INSERT_TABLE_APP);
            insertStmt.bindString(1, info.getId());
            insertStmt.bindString(2, info.getName());
            insertStmt.bindString(3, info.getVersion());
            insertStmt.bindLong(4, info.getSize());
            insertStmt.bindString(5, info.getSourceDir());
            insertStmt.execute();
            insertStmt.close();
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    public void updateRecord(@NonNull AppInfo info) {
        // Acts only on an id that is already stored: if no row was deleted, nothing is inserted,
        // so an unknown app is not added.
        int rowDeleted = mDatabase.delete(TABLE_APP, COLUMN_APP_ID + " = ?", new String[]{info.getId()});
        if (rowDeleted > 0) {
            insertRecord(info);
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean removeRecord(@NonNull String id) {
        return mDatabase.delete(TABLE_APP, COLUMN_APP_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public Cursor fetchAllRecords() {
        // Returns all five columns, sorted by name; the caller owns the cursor and must close it.
        return mDatabase.query(false, TABLE_APP,
                new String[]{COLUMN_APP_ID, COLUMN_APP_NAME, COLUMN_APP_VERSION, COLUMN_APP_SIZE, COLUMN_APP_SOURCE_DIR},
                null, null, null, null, COLUMN_APP_NAME + " ASC", null);
    }

    public Cursor fetchRecordByName(@NonNull String name) {
        // Wrapping the name in `%` gives a substring match, so "cam" finds "Camera"; any `%` or
        // `_` inside `name` also acts as a wildcard.
        return mDatabase.query(false, TABLE_APP,
                new String[]{COLUMN_APP_ID, COLUMN_APP_NAME, COLUMN_APP_VERSION, COLUMN_APP_SIZE, COLUMN_APP_SOURCE_DIR},
                COLUMN_APP_NAME + " LIKE ?", new String[]{"%" + name + "%"},
                null, null, COLUMN_APP_NAME + " ASC", null);
    }

}
