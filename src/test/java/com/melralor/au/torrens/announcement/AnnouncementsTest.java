package com.melralor.au.torrens.announcement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.announcement.model.AnnouncementVO;
import com.melralor.au.torrens.course.CourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    /**
     * Scans every adapter row for a matching subreference. When none matches it throws
     * AssertionError, which Host.waitFor's condition check treats as "not yet", so it can be used
     * inside a wait before the list has loaded.
     */
    static int positionOf(ListView list, String discussion) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (discussion.equals(((AnnouncementVO) list.getAdapter().getItem(i)).getSubreference())) return i;
        }
        throw new AssertionError(discussion + " is not listed");
    }

    @Test
    public void dashboardBadgeAndReadingAnAnnouncementMarksIt() throws Exception {
        Activity home = Host.signIn();
        TextView badge = home.findViewById(R.id.icon_announcment_bottom);
        Host.waitFor("the announcements badge", () -> "1".equals(badge.getText().toString()));
        home.findViewById(R.id.dash_announcment_container).performClick();
        AnnouncementActivity announcements = Host.follow(home);
        ListView list = announcements.findViewById(R.id.ann_list);
        Host.waitFor("the announcements", () -> list.getAdapter().getCount() == 2);
        // Before it is opened, the d2 row carries status U; the end of the test expects R once it
        // has been read.
        assertEquals("U", ((AnnouncementVO) list.getAdapter().getItem(positionOf(list, "d2"))).getStatus());

        shadowOf(list).performItemClick(positionOf(list, "d2"));
        // Runs any fragment transaction that the row tap queued, so the detail views exist before
        // they are read.
        announcements.getSupportFragmentManager().executePendingTransactions();
        assertEquals("First lecture moves to room 2.04", ((TextView) announcements.findViewById(R.id.ann_detail_title)).getText().toString());
        assertEquals("By: John Smith at 02/12/2026", ((TextView) announcements.findViewById(R.id.ann_detail_date)).getText().toString());
        Host.waitFor("the read mark", () -> Host.backend.data.getJSONArray("announcements").getJSONObject(1).getJSONArray("readBy").length() == 1);
        // Returns to the list fragment, then calls onRefresh on the fragment in main_container
        // directly, as a swipe would.
        announcements.getSupportFragmentManager().popBackStackImmediate();
        ((SwipeRefreshLayout.OnRefreshListener) announcements.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        // The list is looked up again after the pop, because the fragment may have built a new
        // view.
        ListView refreshed = announcements.findViewById(R.id.ann_list);
        Host.waitFor("the announcement read", () -> "R".equals(((AnnouncementVO) refreshed.getAdapter().getItem(positionOf(refreshed, "d2"))).getStatus()));
    }

    @Test
    public void aSubjectListsItsOwnAnnouncements() throws Exception {
        // Row 4 of the subjects list is the subject whose tiles are used here. Only one of the two
        // announcements belongs to it.
        CourseActivity subjects = Host.openSubject(4);
        subjects.findViewById(R.id.dash_announcment_container).performClick();
        AnnouncementActivity announcements = Host.follow(subjects);
        ListView list = announcements.findViewById(R.id.ann_list);
        Host.waitFor("the subject's announcements", () -> list.getAdapter().getCount() == 1);
        assertEquals("d2", ((AnnouncementVO) list.getAdapter().getItem(0)).getSubreference());
    }

    @Test
    public void aFailedLoadDoesNotStopTheNextRefresh() throws Exception {
        Activity home = Host.signIn();
        // Stopping the backend after sign-in makes the announcements load fail, which should show
        // the defaultError toast.
        Host.backend.stop();
        home.findViewById(R.id.dash_announcment_container).performClick();
        AnnouncementActivity announcements = Host.follow(home);
        Host.waitFor("the error", () -> announcements.getString(R.string.defaultError).equals(ShadowToast.getTextOfLatestToast()));

        Host.startStandIns(Host.STUDENT);
        ((SwipeRefreshLayout.OnRefreshListener) announcements.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        ListView list = announcements.findViewById(R.id.ann_list);
        Host.waitFor("the announcements", () -> list.getAdapter().getCount() == 2);
    }
}
