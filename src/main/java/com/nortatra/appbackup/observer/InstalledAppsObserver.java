package com.nortatra.appbackup.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nortatra.appbackup.loader.AppListLoader;
import com.nortatra.appbackup.util.PrefsUtil;

/**
 * Tells the loader that its content changed when a package is added, removed or changed. The next
 * load scans the installed apps again, because the sync flag is cleared first.
 */
public class InstalledAppsObserver extends BroadcastReceiver {

    private final AppListLoader mLoader;

    public InstalledAppsObserver(AppListLoader loader) {
        mLoader = loader;

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        mLoader.getContext().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PrefsUtil.getInstance(context).setAppsSynced(false);
        mLoader.onContentChanged();
    }
}
