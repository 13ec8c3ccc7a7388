/*
 * Tests marks and the academic record, both reached from the dashboard's academic tile. For marks,
 * the subject picker in CourseActivity leads to GradesActivity. Opening a subject's marks should
 * clear the unread grd notification in NotificationCoreModel, a refresh should call the backend
 * again, and the guide menu item should open the marks guide page. The record test checks that
 * rows are grouped under level-0 course headings.
 */
package com.melralor.au.torrens.grades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.CourseActivity;
import com.melralor.au.torrens.grades.model.GradesVO;
import com.melralor.au.torrens.historicalacademic.HistoricalAcademiActivity;
import com.melralor.au.torrens.historicalacademic.model.HistoricalAcademiVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarksTest {

    @Test
    public void marksOfASubjectFromThePickerWithTheGuide() throws Exception {
        Activity home = Host.signIn();
        // Waits until exactly one unread grd notification is held before marks are opened, so the
        // later drop to 0 can only come from opening them.
        Host.waitFor("the notifications", () -> NotificationCoreModel.getInstance().getUnreadByCategory("student", "grd") == 1);
        home.findViewById(R.id.dash_academic_container).performClick();
        home.findViewById(R.id.dash_marks_btn).performClick();
        CourseActivity picker = Host.follow(home);
        ListView subjects = picker.findViewById(R.id.course_list);
        Host.waitFor("the subjects", () -> subjects.getAdapter().getCount() == 6);
        // Row 4 of the picker is the same subject that Host.openSubject(4) uses.
        shadowOf(subjects).performItemClick(4);
        GradesActivity marks = Host.follow(picker);
        ListView list = marks.findViewById(R.id.grades_list_listview);
        Host.waitFor("the marks", () -> list.getAdapter().getCount() == 2);
        assertEquals("42", ((GradesVO) list.getAdapter().getItem(0)).getGrade());
        assertEquals(View.GONE, marks.findViewById(R.id.grades_empty_list_textview).getVisibility());
        // Reading the marks has marked the grd notification read in the shared model.
        assertEquals(0, NotificationCoreModel.getInstance().getUnreadByCategory("student", "grd"));

        // The backend call count is taken before the refresh. The wait needs both a new call and
        // two rows, so it cannot pass on the rows already shown.
        int calls = Host.backend.calls.size();
        Fragment fragment = marks.getSupportFragmentManager().findFragmentById(R.id.main_container);
        ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        Host.waitFor("the refreshed marks", () -> Host.backend.calls.size() > calls && list.getAdapter().getCount() == 2);

        // The guide item opens the in-app web view, with the page passed in melralor.KEY_URL.
        shadowOf(marks).clickMenuItem(R.id.menu_guide_more);
        Intent guide = shadowOf(marks).getNextStartedActivity();
        assertEquals("https://www.university.example/guide-to-marks", guide.getStringExtra("melralor.KEY_URL"));
    }

    @Test
    public void academicRecordIsGroupedByCourse() throws Exception {
        Activity home = Host.signIn();
        home.findViewById(R.id.dash_academic_container).performClick();
        home.findViewById(R.id.dash_grade_btn).performClick();
        HistoricalAcademiActivity record = Host.follow(home);
        ListView list = record.findViewById(R.id.historical_academic_list_listview);
        // Five rows: course headings at level 0 sit at rows 0 and 2, and row 4 has a non-zero
        // level, so it lies under the second heading.
        Host.waitFor("the academic record", () -> list.getAdapter().getCount() == 5);
        HistoricalAcademiVO first = (HistoricalAcademiVO) list.getAdapter().getItem(0);
        assertEquals(0, first.getLevel());
        assertEquals("Bachelor of Business", first.getCourseName());
        assertEquals(0, ((HistoricalAcademiVO) list.getAdapter().getItem(2)).getLevel());
        assertEquals("Diploma of Business", ((HistoricalAcademiVO) list.getAdapter().getItem(2)).getCourseName());
        assertTrue(((HistoricalAcademiVO) list.getAdapter().getItem(4)).getLevel() != 0);
        shadowOf(record).clickMenuItem(R.id.menu_guide_more);
        assertEquals("https://www.university.example/guide-to-marks", shadowOf(record).getNextStartedActivity().getStringExtra("melralor.KEY_URL"));
    }
}
