/*
 * Checks that the app list follows package changes and that a stored app whose package is gone is
 * deleted from the database. The first test changes Robolectric's package manager and then sends
 * the matching package broadcast, after which settle lets the reload finish; the second works on
 * AppDS and FileUtil directly, without an activity.
 */
package com.nortatra.appbackup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nortatra.appbackup.activity.MainActivity;
import com.nortatra.appbackup.database.AppDS;
import com.nortatra.appbackup.database.DatabaseManager;
import com.nortatra.appbackup.model.AppInfo;
import com.nortatra.appbackup.util.CursorUtil;
import com.nortatra.appbackup.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTest {

    private static void broadcast(String action, String packageName) {
        // InstalledAppsObserver's filter requires the "package" data scheme, so the intent needs
        // this URI to match it.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(action, Uri.fromParts("package", packageName, null)));
    }

    @Test
    public void theListFollowsInstallsAndRemovals() throws Exception {
        AndroidHost.installApp("org.example.notes", "Notes", "2.1", new byte[]{1});
        AndroidHost.installApp("org.example.camera", "Camera", "1.0", new byte[]{2});
        AndroidHost host = new AndroidHost();
        MainActivity activity = host.launch();

        AndroidHost.installApp("org.example.maps", "Maps", "4.0", new byte[]{3});
        // The broadcast is what triggers the reload; settle then runs the background load and
        // delivers its result to the grid.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.maps");
        host.settle();
        assertEquals(Arrays.asList("App Backup", "Camera", "Maps", "Notes"), AndroidHost.shownNames(activity));

        // Deleting the package and broadcasting the removal both come before the check, the same
        // order a device would follow.
        shadowOf(activity.getPackageManager()).deletePackage("org.example.camera");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "org.example.camera");
        host.settle();
        assertEquals(Arrays.asList("App Backup", "Maps", "Notes"), AndroidHost.shownNames(activity));
    }

    @Test
    public void aStoredAppThatIsNoLongerInstalledIsDroppedWhenItsIconIsLookedUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppDS appDS = AppDS.getInstance(context, DatabaseManager.getInstance(context).getDatabase(0));
        AppInfo gone = new AppInfo();
        gone.setId("org.example.gone");
        gone.setName("Gone");
        gone.setVersion("1.0");
        gone.setSourceDir("/data/app/gone.apk");
        appDS.insertBulkRecords(Arrays.asList(gone));

        // The package was never installed, yet getAppIcon still returns a drawable; the lookup
        // also deletes the stale row, leaving the table empty.
        assertNotNull(FileUtil.getAppIcon(context, "org.example.gone"));
        assertEquals(0, CursorUtil.convertCursor(appDS.fetchAllRecords()).size());
    }
}
