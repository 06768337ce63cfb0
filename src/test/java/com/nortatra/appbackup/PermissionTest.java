/*
 * Covers MainActivity's request for write-external-storage access: the request made at launch,
 * what the download box offers while access is missing, and how grant and denial results are
 * handled. Setup launches without granting the permission and keeps the request the activity made,
 * so answer can deliver a result under that same request code. PrefsUtil's stored flag is checked
 * to see which results are remembered.
 */
package com.nortatra.appbackup;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nortatra.appbackup.activity.MainActivity;
import com.nortatra.appbackup.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final AndroidHost host = new AndroidHost();
    private MainActivity activity;
    private ShadowActivity.PermissionsRequest request;

    @Before
    public void launchWithoutPermission() throws Exception {
        AndroidHost.installApp("org.example.notes", "Notes", "2.1", new byte[]{1});
        activity = host.launch();
        // The request made during launch; its requestCode is reused to deliver results.
        request = shadowOf(activity).getLastRequestedPermission();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tvDownloadTitle)).getText().toString();
    }

    private void answer(int result) {
        // Calls the result callback directly, as the system would after the user answers; this
        // leaves the shadow application's own permission state unchanged.
        activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{result});
    }

    @Test
    public void withoutTheGrantTheBoxOffersGrantAccessWhichAsksAgainAndAGrantIsKept() {
        assertArrayEquals(STORAGE, request.requestedPermissions);

        RecyclerView list = activity.findViewById(R.id.rvAppList);
        // Without access, a tap brings up the access prompt in the box instead of selecting the
        // app.
        list.getChildAt(1).performClick();
        TextView yes = activity.findViewById(R.id.tvYes);
        assertEquals("No access to storage", title());
        assertEquals("Grant access", yes.getText().toString());

        yes.performClick();
        // A new request object shows that "Grant access" asked again, and the box returns to its
        // empty state.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals("No app selected", title());
        host.settle();
        // After settle the tapped item has no background, so that tap selected nothing.
        assertNull(list.getChildAt(1).getBackground());

        // The grant is given to the shadow application and to the callback separately, since each
        // is checked on its own; PrefsUtil then holds the grant and a tap selects normally.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(PrefsUtil.getInstance(activity).isWriteStoragePermsGranted());
        list.getChildAt(1).performClick();
        assertEquals("1 app selected", title());
    }

    @Test
    public void aDenialShowsTheToast() {
        // A denial shows the denial toast and leaves the stored flag false.
        answer(PackageManager.PERMISSION_DENIED);

        assertEquals(activity.getString(R.string.toast_request_write_external_storage_denied),
                ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsUtil.getInstance(activity).isWriteStoragePermsGranted());
    }
}
