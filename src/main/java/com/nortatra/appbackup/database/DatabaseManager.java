/*
 * Reference-counts opens so that callers share one `SQLiteDatabase`. Each `getDatabase` increments
 * a counter, and only the call that takes it from 0 to 1 opens a handle through `DatabaseHelper`.
 * Each `closeDatabase` decrements the counter, and the handle is closed when it returns to 0, so
 * every get needs a matching close.
 */
package com.nortatra.appbackup.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("DefaultLocale")
public final class DatabaseManager {

    /**
     * Number of outstanding `getDatabase` calls not yet matched by `closeDatabase`; atomic because
     * loaders call in from background threads.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private static class DBUtilHolder {
        private static final DatabaseManager INSTANCE = new DatabaseManager(mContext);
    }

    private static Context mContext;
    private static DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    private DatabaseManager(Context context) {
        dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
    }

    public static DatabaseManager getInstance(Context context) {
        mContext = context.getApplicationContext();
        return DBUtilHolder.INSTANCE;
    }

    private Object readResolve() {
        return DBUtilHolder.INSTANCE;
    }

    // mode 0 opens the database for writing, anything else for reading
    public SQLiteDatabase getDatabase(int mode) throws SQLException {
        // The mode only matters on the opening call: after `getDatabase(1)` followed by
        // `getDatabase(0)`, the counter is 2 and both callers get the handle opened for reading.
        if (mOpenCounter.incrementAndGet() == 1) { // Opening new database
            if (mode == 0) {
                db = dbHelper.getWritableDatabase();
            } else {
                db = dbHelper.getReadableDatabase();
            }
        }
        return db;
    }

    public void closeDatabase() {
        // With two opens, the first close leaves the count at 1 and the handle open; the second
        // brings it to 0 and closes it.
        if (mOpenCounter.decrementAndGet() == 0) { // Closing database
            db.close();
        }
    }

}
