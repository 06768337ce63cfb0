/*
 * Tests DirectoryListAdapter on its own in a bare activity: each FileInfo becomes a row with its
 * name, a formatted size and an icon, and tapping a row toggles its highlight. The highlight
 * belongs to the file, not to the view, which the test checks by rebinding one view holder to the
 * other position and back.
 */
package com.nortatra.appbackup.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortatra.appbackup.R;
import com.nortatra.appbackup.model.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DirectoryListAdapterTest {

    private static FileInfo file(String id, String name, long size) {
        FileInfo info = new FileInfo();
        info.setId(id);
        info.setName(name);
        info.setSize(size);
        return info;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowEachFileAndATapTogglesTheHighlight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new DirectoryListAdapter(activity, Arrays.asList(
                file("org.example.notes", "notes_v2.1.apk", 1500000), file("org.example.maps", "maps_v4.0.apk", 250000))));
        activity.setContentView(list);
        // Idling the main looper lets the RecyclerView lay out its rows before the children are
        // read.
        shadowOf(getMainLooper()).idle();

        View first = list.getChildAt(0);
        assertEquals(2, list.getChildCount());
        assertEquals("notes_v2.1.apk", text(first, R.id.tvFileName));
        // 1500000 bytes shows as "1.50 MB" and 250000 as "250.00 KB", so these sizes are divided
        // by 1000 per unit and shown with two decimals; base 1024 would give 1.43 and 244.14.
        assertEquals("1.50 MB", text(first, R.id.tvFileSize));
        assertEquals("250.00 KB", text(list.getChildAt(1), R.id.tvFileSize));
        // Neither id is an installed package here, yet the icon view still gets a drawable.
        assertNotNull(((ImageView) first.findViewById(R.id.ivAppIcon)).getDrawable());

        first.performClick();
        assertEquals(R.drawable.shape_selector, shadowOf(first.getBackground()).getCreatedFromResId());
        // A recycled row takes the highlight of the file it is bound to.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(first), 1);
        // The file at position 1 is not selected, so the same view loses its background.
        assertNull(first.getBackground());
        list.getAdapter().bindViewHolder(list.getChildViewHolder(first), 0);
        assertEquals(R.drawable.shape_selector, shadowOf(first.getBackground()).getCreatedFromResId());
        first.performClick();
        // A second tap on the selected file clears its highlight.
        assertNull(first.getBackground());
    }
}
