/*
 * Robolectric tests of MainActivity's app grid: which installed apps it lists and in what order,
 * and how its column count follows the screen orientation. Each test installs its packages through
 * AndroidHost before launching.
 */
package com.nortatra.appbackup;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.nortatra.appbackup.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Test
    public void installedAppsAreShownByNameLeavingOutSystemAppsAndMissingApks() throws Exception {
        AndroidHost.installApp("org.example.notes", "Notes", "2.1", new byte[]{1});
        AndroidHost.installApp("org.example.camera", "Camera", "1.0", new byte[]{2});
        AndroidHost.installApp("com.android.settings", "Settings", "9", new byte[]{3});
        // A null apkBytes installs the package without writing its APK file, so its source path
        // names a missing file; the expected list leaves this app out, as it does the
        // com.android.settings package.
        AndroidHost.installApp("org.example.gone", "Gone", "1.0", null);

        MainActivity activity = new AndroidHost().launch();

        // The app under test is listed as well, as "App Backup", and names are expected sorted by
        // name, not in install order.
        assertEquals(Arrays.asList("App Backup", "Camera", "Notes"), AndroidHost.shownNames(activity));
    }

    @Test
    public void theGridHasThreeColumnsInPortraitAndFourInLandscapeWithoutARestart() {
        AndroidHost host = new AndroidHost();
        MainActivity activity = host.launch();
        RecyclerView list = activity.findViewById(R.id.rvAppList);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        RuntimeEnvironment.setQualifiers("+land");
        host.controller.configurationChange();
        // assertSame shows the activity was not recreated, so the configuration change is handled
        // in place, and the same RecyclerView's span count goes from 3 to 4.
        assertSame(activity, host.controller.get());
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }
}
