/*
 * Tests AppDS on the database from DatabaseManager: each test starts with three apps, two stored
 * in bulk and one singly, then checks updates, removals and name search against the rows read back
 * through CursorUtil. names turns each row into "name version", so a single string shows whether
 * an update took effect, and every expected list is ordered by name rather than by insertion.
 */
package com.nortatra.appbackup.database;

import android.content.Context;

import com.nortatra.appbackup.model.AppInfo;
import com.nortatra.appbackup.util.CursorUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDSTest {

    private AppDS appDS;

    private static AppInfo app(String id, String name, String version) {
        AppInfo info = new AppInfo();
        info.setId(id);
        info.setName(name);
        info.setVersion(version);
        info.setSize(10);
        info.setSourceDir("/data/app/" + id + ".apk");
        return info;
    }

    private static List<String> names(android.database.Cursor cursor) {
        List<String> names = new ArrayList<>();
        for (AppInfo info : CursorUtil.convertCursor(cursor)) {
            names.add(info.getName() + " " + info.getVersion());
        }
        return names;
    }

    @Before
    public void storeThreeApps() {
        Context context = RuntimeEnvironment.getApplication();
        appDS = AppDS.getInstance(context, DatabaseManager.getInstance(context).getDatabase(0));
        appDS.insertBulkRecords(Arrays.asList(
                app("org.example.notes", "Notes", "1"), app("org.example.camera", "Camera", "1")));
        appDS.insertRecord(app("org.example.maps", "Maps", "1"));
    }

    @Test
    public void updateReplacesOnlyThatAppsRowAndLeavesAnUnknownAppOut() {
        appDS.updateRecord(app("org.example.maps", "Maps", "2"));
        // Updating an id with no row adds nothing; only the Maps row changes, to version 2.
        appDS.updateRecord(app("org.example.unknown", "Unknown", "1"));

        assertEquals(Arrays.asList("Camera 1", "Maps 2", "Notes 1"), names(appDS.fetchAllRecords()));
    }

    @Test
    public void removeDropsOneRowOrAllAndSaysWhetherAnythingWent() {
        assertTrue(appDS.removeRecord("org.example.camera"));
        // Removing the same id a second time returns false, so the result tells whether a row was
        // deleted.
        assertFalse(appDS.removeRecord("org.example.camera"));
        assertEquals(Arrays.asList("Maps 1", "Notes 1"), names(appDS.fetchAllRecords()));

        assertTrue(appDS.removeAll());
        // removeAll on an already empty table also returns false, and isRecordExist then reports
        // no rows.
        assertFalse(appDS.removeAll());
        assertFalse(appDS.isRecordExist());
    }

    @Test
    public void fetchByNameMatchesAnyPartOfTheName() {
        // "A" matches Camera and Maps through their lower-case a, so matching ignores case, and
        // Notes has no a; "ote" matching Notes shows that a keyword may match within a name.
        assertEquals(Arrays.asList("Camera 1", "Maps 1"), names(appDS.fetchRecordByName("A")));
        assertEquals(Arrays.asList("Notes 1"), names(appDS.fetchRecordByName("ote")));
    }
}
