/*
 * Exercises the download box of MainActivity: selecting apps by tapping grid items, the box's
 * title and buttons, the show/hide toggle and its effect on the list's bottom margin, and how taps
 * behave while a backup runs and after it ends. Setup installs two apps and grants write-storage
 * permission before launch, so the grid holds the app itself plus the two, and taps select items
 * rather than leading to the storage prompt. The helpers read texts, visibilities, item highlights
 * and margins from the live views.
 */
package com.nortatra.appbackup;

import android.Manifest;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortatra.appbackup.activity.MainActivity;
import com.nortatra.appbackup.service.DownloadAppIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadBoxTest {

    private final AndroidHost host = new AndroidHost();
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void launchWithThreeApps() throws Exception {
        AndroidHost.installApp("org.example.notes", "Notes", "2.1", new byte[]{1});
        AndroidHost.installApp("org.example.camera", "Camera", "1.0", new byte[]{2});
        // Granted before launch; without it the box offers "Grant access" instead of a count,
        // which PermissionTest covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = host.launch();
        list = activity.findViewById(R.id.rvAppList);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int highlight(int position) {
        View item = list.getChildAt(position);
        // Gives the resource id the item's background drawable was created from, or 0 when the
        // item has no background, so an unselected item compares equal to 0.
        return item.getBackground() == null ? 0 : shadowOf(item.getBackground()).getCreatedFromResId();
    }

    private int bottomMargin() {
        // The list sits in a RelativeLayout, so its layout params carry the bottom margin that
        // changes with the box's state.
        return ((RelativeLayout.LayoutParams) list.getLayoutParams()).bottomMargin;
    }

    private int dimen(int id) {
        return (int) activity.getResources().getDimension(id);
    }

    @Test
    public void tapsToggleTheHighlightAndTheBoxCountsClearEmptiesIt() {
        // Sorted by name, child 0 is the app itself, child 1 Camera and child 2 Notes.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        assertEquals(R.drawable.shape_selector, highlight(1));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tvSelectionCounter).getVisibility());
        assertEquals("2 apps selected", text(R.id.tvDownloadTitle));
        assertEquals(View.VISIBLE, visibility(R.id.tvClearSelection));
        assertEquals(View.VISIBLE, visibility(R.id.tvYes));

        // Tapping a selected item again deselects it, and the title drops to the singular wording.
        list.getChildAt(1).performClick();
        assertEquals(0, highlight(1));
        assertEquals("1 app selected", text(R.id.tvDownloadTitle));

        activity.findViewById(R.id.tvClearSelection).performClick();
        // The grid is checked only after settle drains the looper and any background work that
        // Clear set off.
        host.settle();
        assertEquals(0, highlight(2));
        assertEquals("No app selected", text(R.id.tvDownloadTitle));
        assertEquals(View.GONE, visibility(R.id.tvClearSelection));
        assertEquals(View.GONE, visibility(R.id.tvYes));
        // With nothing selected the list returns to the default margin.
        assertEquals(dimen(R.dimen.list_margin_bottom_default), bottomMargin());
    }

    @Test
    public void theToggleHidesAndShowsTheBoxAndTheListMarginFollows() {
        list.getChildAt(0).performClick();
        // Three margins are in play: show while the box is open with a selection, hide when the
        // toggle collapses it, and default when nothing is selected.
        assertEquals(dimen(R.dimen.list_margin_bottom_show), bottomMargin());

        activity.findViewById(R.id.tvShowHideDlBox).performClick();
        assertEquals("Show", text(R.id.tvShowHideDlBox));
        assertEquals(dimen(R.dimen.list_margin_bottom_hide), bottomMargin());

        activity.findViewById(R.id.tvShowHideDlBox).performClick();
        assertEquals("Hide", text(R.id.tvShowHideDlBox));
        assertEquals(dimen(R.dimen.list_margin_bottom_show), bottomMargin());
    }

    @Test
    public void tapsAreIgnoredWhileABackupRuns() {
        list.getChildAt(1).performClick();
        // tvYes starts the backup; the started service is never run here, so the backup stays in
        // progress for the rest of the test.
        activity.findViewById(R.id.tvYes).performClick();
        assertEquals("Extracting APKs…", text(R.id.tvDownloadTitle));

        list.getChildAt(2).performClick();
        assertEquals(0, highlight(2));
        assertEquals("Extracting APKs…", text(R.id.tvDownloadTitle));
    }

    @Test
    public void aStatusWithoutSuccessStillEndsTheBackup() {
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.tvYes).performClick();
        // A status broadcast with no extras still ends the run; the box then reports that nothing
        // was extracted and its button reads OK.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(DownloadAppIntentService.ACTION_EXTRACTION_STATUS));
        host.settle();

        assertEquals("No app was extracted", text(R.id.tvDownloadTitle));
        assertEquals("OK", text(R.id.tvYes));
        list.getChildAt(2).performClick();
        // Selection works again once the run has ended, unlike during it.
        assertEquals(R.drawable.shape_selector, highlight(2));
    }
}
