/*
 * Produces a cursor over the stored app list on a background thread. On the first load, while the
 * preference flag is unset, it scans installed packages, filters and sorts them, writes them
 * through `AppDS`, and sets the flag. Every load then returns a name-ordered cursor read back from
 * the table. The loader lifecycle methods cache the last cursor, redeliver it on start, and close
 * any cursor that is replaced, cancelled or reset.
 */
package com.nortatra.appbackup.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortatra.appbackup.database.AppDS;
import com.nortatra.appbackup.database.DatabaseManager;
import com.nortatra.appbackup.model.AppInfo;
import com.nortatra.appbackup.observer.InstalledAppsObserver;
import com.nortatra.appbackup.util.CursorUtil;
import com.nortatra.appbackup.util.PrefsUtil;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListLoader extends AsyncTaskLoader<Cursor> {
    private final PackageManager mPm;
    private Cursor mCursor;
    private InstalledAppsObserver mAppsObserver;

    public AppListLoader(Context ctx) {
        super(ctx);
        mPm = getContext().getPackageManager();
    }

    @Override
    public Cursor loadInBackground() {
        // Once the flag is true, loads only read the stored table and never rescan the installed
        // packages.
        if (!PrefsUtil.getInstance(getContext()).isAppsSynced()) {
            insertIntoDB(retrieveInstallApps());
            PrefsUtil.getInstance(getContext()).setAppsSynced(true);
        }

        return fetchFromDB();
    }

    @Override
    public void deliverResult(Cursor cursor) {
        // After a reset, a non-null result is closed and dropped; a null result falls through to
        // the normal path.
        if (isReset()) {
            if (cursor != null) {
                releaseResources(cursor);
                return;
            }
        }

        // The old cursor is swapped out first and closed only after the new one is delivered, so
        // clients never hold a closed cursor.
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

        if (mAppsObserver == null) {
            // Created on the first start and kept until `onReset` unregisters it as a receiver.
            mAppsObserver = new InstalledAppsObserver(this);
        }

        // A reload runs when the content-changed flag was set, or when `CursorUtil` reports the
        // cached cursor as empty.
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

        if (mAppsObserver != null) {
            getContext().unregisterReceiver(mAppsObserver);
            mAppsObserver = null;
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

    private List<AppInfo> retrieveInstallApps() {
        List<ApplicationInfo> list = mPm.getInstalledApplications(0);

        if (list == null) {
            list = new ArrayList<>();
        }

        List<AppInfo> entries = new ArrayList<>(list.size());

        for (int i = 0; i < list.size(); i++) {
            AppInfo info = new AppInfo();

            ApplicationInfo appInfo = list.get(i);
            File file = new File(appInfo.sourceDir);
            // Packages whose APK path no longer exists on disk are skipped entirely.
            if (file.exists()) {
                info.setId(appInfo.packageName);

                try {
                    CharSequence label = appInfo.loadLabel(mPm);
                    // Falls back to the package name when the label is null or cannot be loaded.
                    info.setName(label != null ? label.toString() : appInfo.packageName);
                } catch (Resources.NotFoundException e) {
                    info.setName(info.getId());
                } catch (Exception e) {
                    info.setName(info.getId());
                }

                // system apps are left out of the list
                if (info.getId().startsWith("com.android")
                        || info.getName().startsWith("com.android")) {
                    continue;
                }

                try {
                    PackageInfo pInfo = mPm.getPackageInfo(appInfo.packageName, 0);
                    // A missing or null `versionName` becomes "X.X", which satisfies the table's
                    // not-null version column.
                    info.setVersion(pInfo.versionName == null ? "X.X" : pInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    info.setVersion("X.X");
                } catch (Exception e) {
                    info.setVersion("X.X");
                }

                // The stored size is the APK file's length in bytes.
                info.setSize(file.length());
                info.setSourceDir(appInfo.sourceDir);
                info.setSelected(false);
                entries.add(info);
            }
        }

        Collections.sort(entries, ALPHA_COMPARATOR);
        return entries;
    }

    /**
     * Orders entries by display name using the default-locale `Collator`.
     */
    private static final Comparator<AppInfo> ALPHA_COMPARATOR = new Comparator<AppInfo>() {
        private Collator sCollator = Collator.getInstance();

        @Override
        public int compare(AppInfo object1, AppInfo object2) {
            return sCollator.compare(object1.getName(), object2.getName());
        }
    };

    private boolean checkDBHasRecords() {
        SQLiteDatabase dbRead = DatabaseManager.getInstance(getContext()).getDatabase(1);
        return AppDS.getInstance(getContext(), dbRead).isRecordExist();
    }

    private void insertIntoDB(List<AppInfo> appList) {
        // A null or empty scan leaves the table untouched rather than clearing it.
        if (appList != null && !appList.isEmpty()) {
            SQLiteDatabase dbWrite = DatabaseManager.getInstance(getContext()).getDatabase(0);
            AppDS.getInstance(getContext(), dbWrite).insertBulkRecords(appList);
        }
    }

    private Cursor fetchFromDB() {
        SQLiteDatabase dbRead = DatabaseManager.getInstance(getContext()).getDatabase(1);
        return AppDS.getInstance(getContext(), dbRead).fetchAllRecords();
    }
}
