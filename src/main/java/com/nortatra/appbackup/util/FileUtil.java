/*
 * Handles the file work for backups. It checks that external storage is mounted and copies an
 * app's APK into a backup folder under a name built from the app's name and version. It also lists
 * and sorts directory entries, loads installed app icons and formats byte counts for display.
 * DownloadAppIntentService calls backupApp once per selected app. getAppIcon also deletes the
 * stored record of a package that is no longer installed before falling back to the system default
 * icon.
 */
package com.nortatra.appbackup.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.nortatra.appbackup.Constants;
import com.nortatra.appbackup.database.AppDS;
import com.nortatra.appbackup.database.DatabaseManager;
import com.nortatra.appbackup.model.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.PatternSyntaxException;

/**
 * Helper class containing common utils used for the files.
 */
public final class FileUtil {

    public static final boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount is treated as not writable.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static final boolean backupApp(Context context, AppInfo appInfo) {

        // An app without a source directory cannot be copied and falls through to the final false.
        if (appInfo.getSourceDir() != null && !appInfo.getSourceDir().isEmpty()) {

            if (!isExternalStorageWritable()) {
                return false;
            }

            File source = new File(appInfo.getSourceDir());

            File appBackupPath = new File(Environment.getExternalStorageDirectory(), Constants.BACKUP_FOLDER_NAME);

            // Example: name "My App" with version "1.2" becomes my_app_v1.2.apk. Only spaces are
            // replaced, and lowercasing follows the default locale.
            File dst = new File(appBackupPath + File.separator + appInfo.getName().replaceAll(" ", "_").toLowerCase() + "_v" + appInfo.getVersion() + ".apk");
            if (!appBackupPath.exists()) {
                // If the folder cannot be created, opening the output stream fails and the copy
                // reports false.
                appBackupPath.mkdir();
            }

            boolean result = true;
            // An existing file with the same name is kept and counted as success, so backing up
            // the same version twice copies nothing.
            if (!dst.exists()) {
                FileChannel inChannel = null;
                FileChannel outChannel = null;
                try {
                    inChannel = new FileInputStream(source).getChannel();
                    outChannel = new FileOutputStream(dst).getChannel();
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                } catch (FileNotFoundException e) {
                    result = false;
                } catch (IOException e) {
                    result = false;
                } finally {
                    // Each channel is closed in its own try block, so a failure closing one still
                    // lets the other be closed.
                    if (outChannel != null) {
                        try {
                            outChannel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inChannel != null) {
                        try {
                            inChannel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A failed copy leaves no partial file, so the next run copies the app again.
                if (!result) {
                    dst.delete();
                }

                // Registers the destination path with the media scanner; the completion callback
                // does nothing.
                MediaScannerConnection.scanFile(context, new String[]{dst.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            }
            return result;
        }
        return false;
    }

    /**
     * Returns entry names, not paths, from rootPath that match filterRegexp, or every entry when
     * the filter is null. It returns null rather than an empty list when the directory is missing
     * or empty, or when nothing matches. An invalid pattern throws PatternSyntaxException.
     */
    public static ArrayList<String> getFileNames(String rootPath, String filterRegexp, int sort) throws PatternSyntaxException {
        ArrayList<String> fileNames = new ArrayList<>();
        File rootDirectory = new File(rootPath);

        if (!rootDirectory.exists() || !rootDirectory.isDirectory()) {
            return null;
        }

        String[] fileList = rootDirectory.list();
        if (fileList == null || fileList.length == 0) {
            return null;
        }

        for (int idx = 0; idx < fileList.length; idx++) {
            if (filterRegexp != null) {
                // matches() needs the whole name to match, so ".*\\.apk" selects APK files, while
                // "apk" alone matches only a file named exactly apk.
                if (fileList[idx].matches(filterRegexp)) {
                    fileNames.add(fileList[idx]);
                }
            } else {
                fileNames.add(fileList[idx]);
            }
        }

        if (fileNames.size() == 0) {
            return null;
        }
        // positive sorts ascending, negative descending, zero keeps directory order
        if (sort != 0) {
            // Case is ignored. Example: [b.apk, A.apk, c.apk] with sort 1 gives A, b, c, and with
            // sort -1 gives c, b, A.
            Collections.sort(fileNames, String.CASE_INSENSITIVE_ORDER);
            if (sort < 0) {
                Collections.reverse(fileNames);
            }
        }

        return fileNames;
    }

    public static final Drawable getAppIcon(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Drawable appIcon = null;
        try {
            appIcon = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // app is no longer installed, drop its stored record
            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            AppDS appDS = AppDS.getInstance(context, databaseManager.getDatabase(0));
            appDS.removeRecord(packageName);
        }
        if (appIcon != null) {
            return appIcon;
        }
        // Reached when the package is gone or no icon was returned, and supplies the platform's
        // default app icon instead.
        return ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon);
    }


    public static final String formatSize(long size) {
        String formatedSize = null;
        // Uses decimal units, so 1 MB is 1,000,000 bytes. Example: 2,500,000 gives "2.50 MB", 512
        // gives "0.51 KB", and 999,999 rounds to "1000.00 KB". The decimal separator follows the
        // default locale.
        double fileSize = size / 1000000.0;

        DecimalFormat formatter = new DecimalFormat("0.00");
        if (Double.compare(fileSize, 1.0) >= 0) {
            formatedSize = formatter.format(fileSize).concat(" MB");
        } else {
            fileSize = size / 1000.0;
            formatedSize = formatter.format(fileSize).concat(" KB");
        }

        return formatedSize;
    }
}
