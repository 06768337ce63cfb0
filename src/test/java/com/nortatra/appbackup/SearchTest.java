/*
 * Drives the search field in MainActivity's toolbar: opening it with the search item, submitting
 * keywords through the editor's search action, and closing it with the search item or Back. Names
 * are matched without regard to case, a keyword equal to the current one ignoring case starts no
 * reload, and closing restores the full list. The loading view is how the test tells a new load
 * from none.
 */
package com.nortatra.appbackup;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.nortatra.appbackup.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final AndroidHost host = new AndroidHost();

    private void search(MainActivity activity, String keyword) {
        EditText field = activity.findViewById(R.id.etSearch);
        field.setText(keyword);
        // The keyword is submitted through the editor's search action, as the keyboard's search
        // key would do.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFiltersByNameIgnoresTheSameKeywordAndClosingBringsTheFullListBack() throws Exception {
        AndroidHost.installApp("org.example.notes", "Notes", "2.1", new byte[]{1});
        AndroidHost.installApp("org.example.camera", "Camera", "1.0", new byte[]{2});
        AndroidHost.installApp("org.example.calc", "Calculator", "3.0", new byte[]{3});
        MainActivity activity = host.launch();
        List<String> all = Arrays.asList("App Backup", "Calculator", "Camera", "Notes");
        assertEquals(all, AndroidHost.shownNames(activity));

        activity.findViewById(R.id.action_search).performClick();
        // "ca" matches both Calculator and Camera, so a lower-case keyword matches capitalized
        // names.
        search(activity, "ca");
        host.settle();
        assertEquals(Arrays.asList("Calculator", "Camera"), AndroidHost.shownNames(activity));

        // The same keyword, in any case, starts no new load: the loading status stays hidden.
        search(activity, "CA");
        assertEquals(View.GONE, activity.findViewById(R.id.llLoading).getVisibility());
        search(activity, "not");
        // llLoading shows as soon as a new search starts, before settle completes the load.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llLoading).getVisibility());
        host.settle();
        assertEquals(Arrays.asList("Notes"), AndroidHost.shownNames(activity));

        // The search item closes search ...
        activity.findViewById(R.id.action_search).performClick();
        host.settle();
        assertEquals(all, AndroidHost.shownNames(activity));

        // ... and so does Back, after which the same keyword may be searched again.
        activity.findViewById(R.id.action_search).performClick();
        search(activity, "not");
        host.settle();
        assertEquals(Arrays.asList("Notes"), AndroidHost.shownNames(activity));
        // With search open, Back closes search instead of finishing the activity, as isFinishing
        // confirms.
        activity.onBackPressed();
        host.settle();
        assertEquals(all, AndroidHost.shownNames(activity));
        assertEquals(false, activity.isFinishing());
    }
}
