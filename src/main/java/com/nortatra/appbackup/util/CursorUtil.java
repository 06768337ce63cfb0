package com.nortatra.appbackup.util;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.nortatra.appbackup.database.AppDS;
import com.nortatra.appbackup.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class containing common utils used for the cursors.
 */
@SuppressLint("DefaultLocale")
public final class CursorUtil {

    private CursorUtil() {
    }

    /**
     * To check if cursor is empty
     *
     * @param cursor Cursor
     * @return boolean
     */
    public static boolean isEmptyCursor(@NonNull Cursor cursor) {
        // Returns true for a null cursor as well as one with no rows.
        return cursor == null || cursor.getCount() < 1;
    }

    /**
     * To convert the cursor to list
     *
     * @param cursor Cursor
     * @return List of AppInfo
     */
    public static List<AppInfo> convertCursor(@NonNull Cursor cursor) {
        // Reads every row from the first, whatever the current position, and closes the cursor
        // afterwards; callers must not use it again.
        List<AppInfo> records = new ArrayList<>(0);

        // On an empty cursor this leaves it after the last row, so the loop is skipped and an
        // empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AppInfo dto = new AppInfo();

            // Each column must exist, or getColumnIndexOrThrow throws IllegalArgumentException.
            dto.setId(cursor.getString(cursor.getColumnIndexOrThrow(AppDS.COLUMN_APP_ID)));
            dto.setName(cursor.getString(cursor.getColumnIndexOrThrow(AppDS.COLUMN_APP_NAME)));
            dto.setVersion(cursor.getString(cursor.getColumnIndexOrThrow(AppDS.COLUMN_APP_VERSION)));
            dto.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(AppDS.COLUMN_APP_SIZE)));
            dto.setSourceDir(cursor.getString(cursor.getColumnIndexOrThrow(AppDS.COLUMN_APP_SOURCE_DIR)));

            records.add(dto);

            cursor.moveToNext();
        }

        closeCursor(cursor);

        return records;
    }

    /**
     * To close the cursor
     *
     * @param cursor Cursor
     */
    public static void closeCursor(@NonNull Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
