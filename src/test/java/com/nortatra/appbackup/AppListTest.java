package com.nortatra.appbackup;

import com.nortatra.appbackup.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Test
    public void installedAppsAreShownByNameLeavingOutSystemAppsAndMissingApks() throws Exception {
        AndroidHost.installApp("org.example.notes", "Notes", "2.1", new byte[]{1});
        AndroidHost.installApp("org.example.camera", "Camera", "1.0", new byte[]{2});
        AndroidHost.installApp("com.android.settings", "Settings", "9", new byte[]{3});
        AndroidHost.installApp("org.example.gone", "Gone", "1.0", null);

        MainActivity activity = new AndroidHost().launch();

        assertEquals(Arrays.asList("App Backup", "Camera", "Notes"), AndroidHost.shownNames(activity));
    }
}
