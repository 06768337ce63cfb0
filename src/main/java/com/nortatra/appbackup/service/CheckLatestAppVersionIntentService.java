/*
 * Checks on the IntentService worker thread whether the installed version code is below the
 * version_code published in latest_app_version.json. If it is, the service posts a notification
 * that opens the app's market page. startActionCheckLatestAppVersion stores the caller's context
 * in a static field and starts the service. onHandleIntent accepts only
 * ACTION_GET_LATEST_APP_VERSION, and handleActionCheckLatestAppVersion makes a synchronous
 * Retrofit call and compares the codes before calling sendNotification. The version lookup, system
 * services and notification builder all read that static context, so the start method has to be
 * what launches the service.
 */
package com.nortatra.appbackup.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.gson.JsonObject;
import com.nortatra.appbackup.R;
import com.nortatra.appbackup.util.CommonUtil;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class CheckLatestAppVersionIntentService extends IntentService {

    public static final String ACTION_GET_LATEST_APP_VERSION = "ACTION_GET_LATEST_APP_VERSION";

    /**
     * Written by startActionCheckLatestAppVersion on the caller's thread and read later on the
     * worker thread.
     */
    private static Context sContext;

    public CheckLatestAppVersionIntentService() {
        super(CheckLatestAppVersionIntentService.class.getSimpleName());
    }

    public static void startActionCheckLatestAppVersion(Context context) {

        sContext = context;

        Intent intent = new Intent(sContext, CheckLatestAppVersionIntentService.class);
        intent.setAction(ACTION_GET_LATEST_APP_VERSION);
        sContext.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_GET_LATEST_APP_VERSION.equals(intent.getAction())) {
            try {
                handleActionCheckLatestAppVersion();
            } catch (IOException e) {
                // version check is best effort; network failures are ignored
            }
        }
    }

    private void handleActionCheckLatestAppVersion() throws IOException {

        APIClient service = RetrofitServiceGenerator.createService(APIClient.class);
        Call<JsonObject> call = service.getLatestAppVersion();

        // execute() blocks until the response arrives, which onHandleIntent's worker thread
        // allows; an IOException propagates up to onHandleIntent.
        Response<JsonObject> response = call.execute();
        JsonObject version = response.body();

        // Retrofit returns a null body for unsuccessful HTTP responses, so error statuses skip the
        // comparison entirely.
        if (version != null && !version.isJsonNull()) {

            boolean greaterVersion = true;
            try {
                int appVersionCode = CommonUtil.getAppVersionCode(sContext);

                int minVersionCode = version.get("version_code").getAsInt();
                // Example: installed code 12 against published 15 gives false and triggers the
                // notification, while equal codes count as current.
                greaterVersion = appVersionCode >= minVersionCode;

            } catch (PackageManager.NameNotFoundException e) {
                // own package not found; treat as up to date
            }

            if (!greaterVersion) {
                sendNotification();
            }
        }
    }

    public void sendNotification() {

        NotificationManager notificationManager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, and there a notification needs a
        // registered channel to be shown, so the channel is created before notify with the same id
        // the builder uses.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("appbackup-notif-channel-01", "Appbackup Notification Channel", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme opens the store listing for this app's own package name.
        Uri playStoreUri = Uri.parse("market://details?id=" + this.getPackageName());
        intent.setData(playStoreUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(sContext, "appbackup-notif-channel-01")
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.notif_desc_app_update)))
                        .setContentTitle(getString(R.string.notif_title_app_update))
                        .setContentText(getString(R.string.notif_desc_app_update))
                        .setSound(defaultUri);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(sContext);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent on later checks,
        // updating it in place.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);

        // A fixed id makes a repeated check replace the earlier notification instead of adding a
        // second one.
        int mNotificationId = 1;
        notificationManager.notify(mNotificationId, mBuilder.build());
    }
}
