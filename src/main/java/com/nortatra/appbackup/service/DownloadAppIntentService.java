/*
 * Copies each selected app's APK to backup storage on an IntentService worker thread and reports
 * the result through a local broadcast. Callers send ACTION_EXTRACT_APK with an AppInfo list under
 * EXTRA_DOWNLOAD_LIST. Other actions and null or empty lists are ignored, and no broadcast is sent
 * for them.
 */
package com.nortatra.appbackup.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.nortatra.appbackup.model.AppInfo;
import com.nortatra.appbackup.util.CommonUtil;
import com.nortatra.appbackup.util.FileUtil;

import java.util.ArrayList;

public class DownloadAppIntentService extends IntentService {

    public static final String ACTION_EXTRACT_APK = "ACTION_EXTRACT_APK";
    public static final String ACTION_EXTRACTION_STATUS = "ACTION_EXTRACTION_STATUS";

    public static final String EXTRA_DOWNLOAD_LIST = "EXTRA_DOWNLOAD_LIST";
    public static final String EXTRA_EXTRACTION_STATUS = "EXTRA_EXTRACTION_STATUS";
    public static final String EXTRA_TOTAL_EXTRACTED = "EXTRA_TOTAL_EXTRACTED";

    public DownloadAppIntentService() {
        super(DownloadAppIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_EXTRACT_APK.equals(action)) {
                ArrayList<AppInfo> list = intent.getParcelableArrayListExtra(EXTRA_DOWNLOAD_LIST);
                if (!CommonUtil.isNullOrEmpty(list)) {
                    handleActionExtractApk(list);
                }
            }
        }
    }

    private void handleActionExtractApk(ArrayList<AppInfo> downloadApps) {
        // Counts only the copies that FileUtil.backupApp reports as successful; for example, three
        // apps with one failure give 2.
        int total = 0;
        for (AppInfo app : downloadApps) {
            if (FileUtil.backupApp(getApplicationContext(), app)) {
                total++;
            }
        }

        Intent intent = new Intent(ACTION_EXTRACTION_STATUS);
        // The status extra is true whenever the loop finishes, even with a total of 0, so
        // receivers read EXTRA_TOTAL_EXTRACTED to learn how many copies succeeded.
        intent.putExtra(EXTRA_EXTRACTION_STATUS, true);
        intent.putExtra(EXTRA_TOTAL_EXTRACTED, total);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
