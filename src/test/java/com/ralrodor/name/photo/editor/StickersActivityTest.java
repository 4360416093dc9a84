/*
 * Tests the clip-art picker, which has ten tabs: pick selects a tab, idles so the pager follows,
 * taps the second cell of that tab's grid and returns the intent the activity sets as its result.
 * The test checks the fromTab and position extras for the first and last tabs, and the tab numbers
 * reported differ from the tab indexes.
 */
package com.ralrodor.name.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StickersActivityTest {

    /** Opens the picker as the editor does, selects a tab and taps its second cell. */
    private Intent pick(int tab) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Stickers_Activity.class);
        // setup() creates the activity and its pager fragments, so the fragment views exist for
        // requireView.
        ActivityController<Stickers_Activity> controller = Robolectric.buildActivity(Stickers_Activity.class, start).setup();
        Stickers_Activity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(10, tabs.getTabCount());
        tabs.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(tab, pager.getCurrentItem());
        GridView cells = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab)
                .requireView().findViewById(R.id.grid_View);
        // Calls the grid's item click listener for position 1 directly, using a cell view from the
        // adapter, without any touch events.
        cells.performItemClick(cells.getAdapter().getView(1, null, cells), 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void tappingACellReturnsItsTabAndPosition() {
        Intent first = pick(0);
        // Tab index 0 reports fromTab 1.
        assertEquals(1, first.getIntExtra("fromTab", 0));
        assertEquals(1, first.getIntExtra("position", -1));
        Intent tenth = pick(9);
        // Tab index 9 reports fromTab 11, not 10.
        assertEquals(11, tenth.getIntExtra("fromTab", 0));
        assertEquals(1, tenth.getIntExtra("position", -1));
    }
}
