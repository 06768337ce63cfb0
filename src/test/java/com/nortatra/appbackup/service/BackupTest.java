/*
 * Drives the backup flow on Robolectric: AndroidHost installs apps with given bytes, MainActivity
 * lists them, row clicks select them, and Yes starts a service. File assertions must come after
 * host.runStartedServices, which runs that service. A second test calls FileUtil.backupApp
 * directly to pin its result against storage state, an existing copy and a blank source path. Both
 * tests use the APP_BACKUP folder on emulated external storage.
 */
package com.nortatra.appbackup.service;

import android.Manifest;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nortatra.appbackup.AndroidHost;
import com.nortatra.appbackup.R;
import com.nortatra.appbackup.activity.MainActivity;
import com.nortatra.appbackup.model.AppInfo;
import com.nortatra.appbackup.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * The test expects backup names built as the lowercased app name with spaces turned to
     * underscores, then _v and the version; for example "My Notes" 2.1 gives my_notes_v2.1.apk.
     */
    private static File backupFolder() {
        return new File(Environment.getExternalStorageDirectory(), "APP_BACKUP");
    }

    @Test
    public void yesCopiesTheSelectedApksAndTheBoxReportsHowManyWereExtracted() throws Exception {
        File notes = AndroidHost.installApp("org.example.notes", "My Notes", "2.1", new byte[]{1, 2, 3});
        File camera = AndroidHost.installApp("org.example.camera", "Camera", "1.0", new byte[]{4, 5});
        File broken = AndroidHost.installApp("org.example.broken", "Broken", "1.0", new byte[]{6});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AndroidHost host = new AndroidHost();
        MainActivity activity = host.launch();
        // Deleting Broken's apk after launch keeps it in the list but leaves nothing to copy, so
        // three selected apps yield two files and a count of 2.
        assertTrue(broken.delete());

        RecyclerView list = activity.findViewById(R.id.rvAppList);
        // Rows 1 to 3 are clicked; child 0 is never clicked.
        for (int i = 1; i <= 3; i++) {
            list.getChildAt(i).performClick();
        }
        TextView yes = activity.findViewById(R.id.tvYes);
        yes.performClick();
        host.runStartedServices();

        assertArrayEquals(Files.readAllBytes(notes.toPath()),
                Files.readAllBytes(new File(backupFolder(), "my_notes_v2.1.apk").toPath()));
        assertArrayEquals(Files.readAllBytes(camera.toPath()),
                Files.readAllBytes(new File(backupFolder(), "camera_v1.0.apk").toPath()));
        assertEquals(2, backupFolder().list().length);
        TextView title = activity.findViewById(R.id.tvDownloadTitle);
        assertEquals("2 apps extracted to APP_BACKUP", title.getText().toString());

        // A second Yes finds nothing selected, so the first backup is expected to clear the
        // selection.
        yes.performClick();
        assertEquals("No app selected", title.getText().toString());
    }

    @Test
    public void backupKeepsAnExistingCopyAndFailsWithoutMountedStorageOrSource() throws Exception {
        AppInfo app = new AppInfo();
        app.setName("Notes");
        app.setVersion("2.1");
        app.setSourceDir(AndroidHost.installApp("org.example.notes", "Notes", "2.1", new byte[]{1}).getPath());
        File copy = new File(backupFolder(), "notes_v2.1.apk");
        assertTrue(backupFolder().mkdirs());
        Files.write(copy.toPath(), new byte[]{9, 9});

        // backupApp must return false while storage is reported removed; the state is switched
        // back to mounted before the next call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(FileUtil.backupApp(RuntimeEnvironment.getApplication(), app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(FileUtil.backupApp(RuntimeEnvironment.getApplication(), app));
        // When a copy with that name already exists, backupApp still returns true and leaves its
        // bytes {9, 9} in place rather than writing the installed apk's {1}.
        assertArrayEquals(new byte[]{9, 9}, Files.readAllBytes(copy.toPath()));

        app.setSourceDir("");
        assertFalse(FileUtil.backupApp(RuntimeEnvironment.getApplication(), app));
    }
}
