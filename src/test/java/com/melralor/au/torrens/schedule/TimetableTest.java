/*
 * Checks the timetable screens reached from the dashboard and from a subject: the portrait week
 * list, the landscape week grid with week paging and class detail panels, and the list for a
 * single subject. Schedules load asynchronously, so each test polls with Host.waitFor until the
 * adapter or the grid holds the expected entries. findText locates grid cells by their exact text.
 */
package com.melralor.au.torrens.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.CourseActivity;
import com.melralor.au.torrens.schedule.model.ScheduleVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    /** The first view under the root whose text is the given one. */
    static TextView findText(View root, String text) {
        // This is a pre-order depth-first search. The root is tested before its children, and
        // children are visited in index order, so the first match wins. A leaf that does not
        // match, or an empty group, yields null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theWeekListsClassesByDayWithTheRotateHint() throws Exception {
        Activity home = Host.signIn();
        home.findViewById(R.id.dash_timetable_container).performClick();
        ScheduleGridActivity week = Host.follow(home);
        assertEquals(View.VISIBLE, week.findViewById(R.id.relative_schedule_rotate).getVisibility());
        ListView list = week.findViewById(R.id.schedule_list);
        // In this data, the eight rows mix day headers and classes: the level 0 Monday header at
        // index 0, the first class at index 1, and the flexible/online header at index 7.
        Host.waitFor("the week", () -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        ScheduleVO monday = (ScheduleVO) list.getAdapter().getItem(0);
        assertEquals(0, monday.getLevel());
        assertEquals("MONDAY", monday.getDay());
        ScheduleVO lecture = (ScheduleVO) list.getAdapter().getItem(1);
        assertEquals("BUS101", lecture.getCourseCode());
        assertEquals("09:00", lecture.getStartTime());
        assertEquals("FLEXIBLE / ONLINE", ((ScheduleVO) list.getAdapter().getItem(7)).getDayName());
        assertEquals(View.GONE, week.findViewById(R.id.schedule_empty).getVisibility());
        // The rotate hint hides itself after a while, and the showScheduleHelp flag is then stored
        // as false.
        Host.waitFor("the hint to go", () -> week.findViewById(R.id.relative_schedule_rotate).getVisibility() != View.VISIBLE);
        assertFalse(week.getSharedPreferences(week.getPackageName(), 0).getBoolean("showScheduleHelp", true));
    }

    @Test
    public void theLandscapeGridMovesByWeekAndShowsAClass() throws Exception {
        Activity home = Host.signIn();
        home.findViewById(R.id.dash_timetable_container).performClick();
        // Peeking leaves the intent in the queue for Host.follow, and the same intent later builds
        // the landscape grid with the same extras.
        Intent open = shadowOf(home).peekNextStartedActivity();
        Activity portrait = Host.follow(home);
        ListView list = portrait.findViewById(R.id.schedule_list);
        Host.waitFor("the week", () -> list.getAdapter() != null && list.getAdapter().getCount() == 8);

        // The land qualifier makes the next built activity inflate its landscape layout; the
        // portrait list has already loaded by this point.
        RuntimeEnvironment.setQualifiers("+land");
        ScheduleGridActivity grid = Robolectric.buildActivity(ScheduleGridActivity.class, open).setup().get();
        TextView week = grid.findViewById(R.id.current_week);
        // Waits until a cell with this course code has been added under the grid container.
        Host.waitFor("the grid", () -> findText(grid.findViewById(R.id.schedule_layout_container), "MKT102") != null);
        String thisWeek = week.getText().toString();
        grid.findViewById(R.id.next_linear).performClick();
        Host.waitFor("the next week", () -> !thisWeek.equals(week.getText().toString()));
        // A last index greater than 0 means the latest weekly schedule call is not the first
        // recorded call.
        assertTrue(Host.backend.calls.lastIndexOf("scheduleGetWeeklyClient") > 0);

        findText(grid.findViewById(R.id.schedule_layout_container), "MKT102").performClick();
        // Either the right or the left panel may open, so the visible one is picked; the section
        // and room checks that follow read the right panel's fields.
        View panel = grid.findViewById(R.id.schedule_info_right).getVisibility() == View.VISIBLE
                ? grid.findViewById(R.id.schedule_info_right) : grid.findViewById(R.id.schedule_info_left);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotEquals(null, findText(panel, "Marketing Principles"));
        assertEquals("MKT102-01", ((TextView) grid.findViewById(R.id.schedule_info_sectionId_right)).getText().toString());
        assertEquals("1.01", ((TextView) grid.findViewById(R.id.schedule_info_classroom_right)).getText().toString());

        // A class of the flexible column opens the left panel, with its room.
        findText(grid.findViewById(R.id.schedule_layout_container), "ACC103").performClick();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.schedule_info_left).getVisibility());
        assertEquals("Online", ((TextView) grid.findViewById(R.id.schedule_info_classroom_left)).getText().toString());
    }

    @Test
    public void aSubjectShowsItsOwnTimetable() throws Exception {
        // Opens a subject screen through Host.openSubject; its timetable tile lists that subject's
        // rows, four in this data.
        CourseActivity subjects = Host.openSubject(4);
        subjects.findViewById(R.id.dash_time_table_container).performClick();
        ScheduleActivity timetable = Host.follow(subjects);
        ListView list = timetable.findViewById(R.id.schedule_list);
        Host.waitFor("the subject's classes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("BUS101", ((ScheduleVO) list.getAdapter().getItem(1)).getCourseCode());
    }
}
