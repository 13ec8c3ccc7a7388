/*
 * Searches classrooms from the dashboard. The building list loads asynchronously, and the search
 * box filters it as the text changes. A matching plan opens its detail screen, and a search with
 * no match shows the empty view. Filtering is checked through the expandable adapter, where each
 * building's child view is itself an expandable list of plans.
 */
package com.melralor.au.torrens.searchclassroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassroomsTest {

    @Test
    public void buildingsPlansAndClassroomsAreSearchedAndShown() throws Exception {
        Activity home = Host.signIn();
        home.findViewById(R.id.dash_classroom_container).performClick();
        SearchClassroomActivity classrooms = Host.follow(home);
        ExpandableListView buildings = classrooms.findViewById(R.id.search_classroom_list);
        // This data has two buildings before any filter is applied.
        Host.waitFor("the buildings", () -> buildings.getExpandableListAdapter().getGroupCount() == 2);

        // Back on the list (from a classroom, say), the list that is shown is counted.
        ((SearchClassroomListFragment) classrooms.getSupportFragmentManager().findFragmentById(R.id.main_container)).onResume();
        // After onResume the empty view stays GONE, because the list on screen has entries.
        assertEquals(View.GONE, classrooms.findViewById(R.id.search_classroom_list_empty).getVisibility());

        EditText search = classrooms.findViewById(R.id.search_classroom_search);
        search.setText("2.04");
        // The adapter is read after the text change; only one building holds this room.
        ExpandableListAdapter found = buildings.getExpandableListAdapter();
        assertEquals(1, found.getGroupCount());
        // The child view is built directly with a fresh parent; it is a nested list holding the
        // one matching plan.
        ExpandableListView plans = (ExpandableListView) found.getChildView(0, 0, true, null, new FrameLayout(classrooms));
        assertEquals(1, plans.getExpandableListAdapter().getGroupCount());
        // Clicking the arrow in the plan's group view starts the detail screen for that plan.
        plans.getExpandableListAdapter().getGroupView(0, false, null, plans).findViewById(R.id.image_arrow).performClick();
        SearchClassroomDetailActivity plan = Host.follow(classrooms);
        assertEquals("Ultimo - SYD1", ((TextView) plan.findViewById(R.id.classroom_info_text_view)).getText().toString());
        assertEquals("Level 2", ((TextView) plan.findViewById(R.id.classroom_info_code_text_view)).getText().toString());
        Host.waitFor("the plan image", () -> plan.findViewById(R.id.search_classroom_detail_screen_p).getVisibility() == View.VISIBLE);

        search.setText("no such room");
        // An unmatched query empties the list and shows the empty view; clearing the text brings
        // back both buildings.
        assertEquals(0, buildings.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, classrooms.findViewById(R.id.search_classroom_list_empty).getVisibility());
        search.setText("");
        assertEquals(2, buildings.getExpandableListAdapter().getGroupCount());
    }
}
