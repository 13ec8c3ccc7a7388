/*
 * Tests the subjects list in CourseActivity and the detail fragment that a row opens. The list is
 * flattened into heading rows and subject rows in one adapter; tapping a subject row shows its
 * detail, and popBackStackImmediate returns to the list. The tap helper clicks a detail tile and
 * returns the intent it started, so each tile's target can be asserted in turn. A second test
 * opens the lecturer list and checks that the message intent is addressed to the lecturer who was
 * tapped.
 */
package com.melralor.au.torrens.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.announcement.AnnouncementActivity;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.grades.GradesActivity;
import com.melralor.au.torrens.messagebb.MessageBBActivity;
import com.melralor.au.torrens.participant.ParticipantActivity;
import com.melralor.au.torrens.participant.model.ParticipantVO;
import com.melralor.au.torrens.schedule.ScheduleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SubjectsTest {

    static String subjectAt(ListView list, int position) {
        return ((CourseVO) list.getAdapter().getItem(position)).getSubjectCode();
    }

    /**
     * getNextStartedActivity consumes the intent, so each call sees only what its own click
     * started. It returns null when the click started nothing.
     */
    static Intent tap(Activity activity, int tile) {
        activity.findViewById(tile).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void subjectsAreGroupedByCourseAndPeriodAndOpenTheirDetail() throws Exception {
        // openSubject leaves the detail of row 4 on screen, so the first check reads the detail
        // and then pops back to the list.
        CourseActivity subjects = Host.openSubject(4);
        assertEquals("Business Foundations", ((TextView) subjects.findViewById(R.id.course_detail_subject_name)).getText().toString());
        subjects.getSupportFragmentManager().popBackStackImmediate();
        ListView list = subjects.findViewById(R.id.course_list);
        // The rows traced here are: 0, a level-0 heading; 1, the period 2026 T2; 2, ACC103; 3, a
        // level-1 heading; 4, BUS101. That makes six rows in all, the count Host.openSubject waits
        // for.
        assertEquals(0, ((CourseVO) list.getAdapter().getItem(0)).getLevel());
        assertEquals("2026 T2", ((CourseVO) list.getAdapter().getItem(1)).getPeriod());
        assertEquals("ACC103", subjectAt(list, 2));
        assertEquals(1, ((CourseVO) list.getAdapter().getItem(3)).getLevel());
        assertEquals("BUS101", subjectAt(list, 4));
        assertEquals(View.GONE, subjects.findViewById(R.id.course_list_empty).getVisibility());

        // Reopens BUS101 so its tiles can be tapped one after another; each tap only records an
        // intent, so the detail stays on screen.
        shadowOf(list).performItemClick(4);
        assertEquals("John Smith", ((TextView) subjects.findViewById(R.id.coursedetail_professor_name)).getText().toString());
        assertEquals("Message John", ((TextView) subjects.findViewById(R.id.coursedetail_professor_email)).getText().toString());
        assertEquals(ScheduleActivity.class.getName(), tap(subjects, R.id.dash_time_table_container).getComponent().getClassName());
        assertEquals(ParticipantActivity.class.getName(), tap(subjects, R.id.dash_classmate_container).getComponent().getClassName());
        assertEquals(GradesActivity.class.getName(), tap(subjects, R.id.dash_marks_container).getComponent().getClassName());
        assertEquals(MessageBBActivity.class.getName(), tap(subjects, R.id.dash_msg_contaier).getComponent().getClassName());
        assertEquals(AnnouncementActivity.class.getName(), tap(subjects, R.id.dash_announcment_container).getComponent().getClassName());
        // The files tile opens the in-app web view rather than a module activity.
        Intent library = tap(subjects, R.id.dash_files_container);
        assertEquals(MelralorWebView.class.getName(), library.getComponent().getClassName());

        // ACC103 at row 2 refuses the announcements tile: no activity starts, so tap returns null,
        // and a toast explains the refusal.
        subjects.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(list).performItemClick(2);
        assertNull(tap(subjects, R.id.dash_announcment_container));
        assertEquals("Available only for blackboard subjects.", ShadowToast.getTextOfLatestToast());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void eachLecturerOfTheListIsMessagedThemself() throws Exception {
        CourseActivity subjects = Host.openSubject(4);
        // This subject has two lecturers, and the lecturer list entry is visible for it.
        assertEquals(View.VISIBLE, subjects.findViewById(R.id.lecturer_list).getVisibility());
        subjects.findViewById(R.id.lecturer_list_tv).performClick();
        // Attaches the lecturer-list fragment that the tap queued, so professor_list can be found.
        subjects.getSupportFragmentManager().executePendingTransactions();
        ListView lecturers = subjects.findViewById(R.id.professor_list);
        assertEquals(2, lecturers.getAdapter().getCount());
        // Builds row 1, the second lecturer, and taps its container. The intent carries a
        // serializable HashMap under com.melralor.content, whose participant map holds the
        // recipient at key 0. The test checks that it is the second lecturer and not the first.
        lecturers.getAdapter().getView(1, null, lecturers).findViewById(R.id.linearMainContainer).performClick();
        Intent message = shadowOf(subjects).getNextStartedActivity();
        HashMap<String, Object> content = (HashMap<String, Object>) message.getSerializableExtra("com.melralor.content");
        ParticipantVO recipient = ((HashMap<Integer, ParticipantVO>) content.get("participant")).get(0);
        assertEquals("Mary Jones", recipient.getName());
        assertEquals("_2002_1", recipient.getId());
    }
}
