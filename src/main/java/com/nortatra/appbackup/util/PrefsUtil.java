package com.nortatra.appbackup.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Helper class containing common utils used for the preferences.
 */
public final class PrefsUtil {

    /**
     * Private file; only this app can read it.
     */
    private static final String PREF_NAME = "AB_PREFS";

    /**
     * Keys for the preference of the application.
     */
    private static final String PREF_KEY_WRITE_EXTERNAL_STORAGE_PERMS = "WRITE_EXTERNAL_STORAGE_PERMS";
    private static final String PREF_KEY_APPS_SYNCED = "APPS_SYNCED";

    /**
     * Holds the context only until the singleton is built; after that the application context is
     * used.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context sContext;
    private SharedPreferences mPrefs;

    private PrefsUtil(Context context) {
        // The application context is stored so that no Activity is kept alive.
        sContext = context.getApplicationContext();
        mPrefs = sContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }


    /**
     * The holder is loaded on first access, so the instance is created lazily and exactly once.
     */
    private static class PrefsUtilsHolder {
        /**
         * To hold the singleton instance of PrefsUtil class
         *
         * @see PrefsUtil#getInstance(Context)
         */
        private static final PrefsUtil INSTANCE = new PrefsUtil(sContext);
    }

    /**
     * To get the instance of {@link PrefsUtil}
     *
     * @param context The Context
     * @return The instance of {@link PrefsUtil}
     */
    public static PrefsUtil getInstance(Context context) {
        // Only the context from the first call reaches the constructor; later ones are stored but
        // do not change the preferences file.
        sContext = context.getApplicationContext();
        return PrefsUtilsHolder.INSTANCE;
    }

    public final boolean isWriteStoragePermsGranted() {
        return mPrefs.getBoolean(PREF_KEY_WRITE_EXTERNAL_STORAGE_PERMS, false);
    }

    public final void setWriteStoragePermsGranted(boolean storagePermsGranted) {
        Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean(PREF_KEY_WRITE_EXTERNAL_STORAGE_PERMS, storagePermsGranted);
        // commit writes synchronously, so the value is on disk when this returns.
        prefEditor.commit();
    }

    public final boolean isAppsSynced() {
        return mPrefs.getBoolean(PREF_KEY_APPS_SYNCED, false);
    }

    public final void setAppsSynced(boolean appsSynced) {
        Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean(PREF_KEY_APPS_SYNCED, appsSynced);
        prefEditor.commit();
    }

    /**
     * To remove all the preferences of the app
     */
    public final void removePrefs() {
        Editor prefEditor = mPrefs.edit();
        prefEditor.clear();
        prefEditor.commit();
    }
}
