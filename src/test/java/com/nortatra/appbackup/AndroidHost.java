package com.nortatra.appbackup;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nortatra.appbackup.activity.MainActivity;
import com.nortatra.appbackup.util.PrefsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part around MainActivity: launches it as the launcher does, runs its loaders'
 * background work and the services that it started. Used by the tests and by StartApp.
 */
public final class AndroidHost {

    private final PausedExecutorService mExecutor = new PausedExecutorService();
    public ActivityController<MainActivity> controller;

    /**
     * The static PrefsUtil outlives an activity in this JVM: its flags are cleared first, as
     * MainActivity.onDestroy of an earlier run would have done. The app gets its icon, which
     * Robolectric's package manager, unlike a device's, does not know unless it is told, and the
     * external storage is mounted, as on a device.
     */
    public MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtil.getInstance(app).setWriteStoragePermsGranted(false);
        PrefsUtil.getInstance(app).setAppsSynced(false);
        giveIcon(app.getPackageName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(mExecutor);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    /** Runs the loaders' background work and the main looper until nothing is left. */
    public void settle() {
        do {
            shadowOf(getMainLooper()).idle();
        } while (mExecutor.runAll() > 0);
        shadowOf(getMainLooper()).idle();
    }

    /** Runs each service that the app started, one intent at a time, as Android would. */
    @SuppressWarnings("unchecked")
    public void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> cls = (Class<? extends IntentService>)
                    Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
        }
        settle();
    }

    /** Installs an app whose APK file exists (unless apkBytes is null), as a device would. */
    public static File installApp(String packageName, String label, String version, byte[] apkBytes)
            throws IOException {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        if (apkBytes != null) {
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(apkBytes);
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        giveIcon(packageName);
        return apk;
    }

    private static void giveIcon(String packageName) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setApplicationIcon(packageName, pm.getDefaultActivityIcon());
    }

    /** The app names that the grid shows. */
    public static List<String> shownNames(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rvAppList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvAppName)).getText().toString());
        }
        return names;
    }
}
