/*
 * Holds shared string constants: the backup service base address, the backup folder name, and the
 * APK name format.
 */
package com.nortatra.appbackup;

public final class Constants {

    public static final String API_BASE_URL = "https://json-store.example/backup/";

    public static final String BACKUP_FOLDER_NAME = "APP_BACKUP";

    /**
     * The first placeholder takes a name and the second a version, so "Notes" and "1.2" give
     * "Notes_v1.2".
     */
    public static final String BACKUP_APK_NAME_FORMAT = "%s_v%s";
}
