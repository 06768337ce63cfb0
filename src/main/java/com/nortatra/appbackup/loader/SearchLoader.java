/*
 * Runs the same cursor-caching loader lifecycle as `AppListLoader`, but each load queries the
 * stored apps whose names contain a fixed search string. It does no package scan and registers no
 * observer. Old, cancelled and reset cursors are closed through `CursorUtil`.
 */
package com.nortatra.appbackup.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortatra.appbackup.database.AppDS;
import com.nortatra.appbackup.database.DatabaseManager;
import com.nortatra.appbackup.util.CursorUtil;

public class SearchLoader extends AsyncTaskLoader<Cursor> {
    public static final String EXTRA_SEARCH_QUERY = "SEARCH_QUERY";

    private Cursor mCursor;
    /**
     * Set once in the constructor, so a different search needs a new loader.
     */
    private String searchQuery;

    public SearchLoader(Context ctx, String query) {
        super(ctx);
        searchQuery = query;
    }

    @Override
    public Cursor loadInBackground() {
        return fetchFromDB(searchQuery);
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                releaseResources(cursor);
                return;
            }
        }

        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        if ((oldCursor != null) && (oldCursor != cursor)) {
            releaseResources(oldCursor);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }

        // A search with no matches yields an empty cursor, which makes every later start rerun the
        // query.
        if (takeContentChanged() || CursorUtil.isEmptyCursor(mCursor)) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        if (mCursor != null) {
            releaseResources(mCursor);
            mCursor = null;
        }
    }

    @Override
    public void onCanceled(Cursor cursor) {
        super.onCanceled(cursor);
        // A cancelled result is never delivered, so it is closed here.
        releaseResources(cursor);
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    private void releaseResources(Cursor cursor) {
        CursorUtil.closeCursor(cursor);
    }

    private Cursor fetchFromDB(String query) {
        SQLiteDatabase dbRead = DatabaseManager.getInstance(getContext()).getDatabase(1);
        // Opens the database in read mode and runs a substring match on the app name.
        return AppDS.getInstance(getContext(), dbRead).fetchRecordByName(query);
    }

}
