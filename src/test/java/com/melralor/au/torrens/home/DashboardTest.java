/*
 * Tests the dashboard that Host.signIn returns: the user name, the badges, which activity each
 * tile starts, and the notification count dropping after a read. It also checks the launcher badge
 * broadcast when the dashboard is left, the profile being served from a cache, web tiles built
 * from stored links, and marks refused for a second user. Badges are filled from worker-thread
 * replies, so each one is waited for before it is asserted.
 */
package com.melralor.au.torrens.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.notification.NotificationActivity;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.au.torrens.profile.ProfileActivity;
import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.contactus.ContactUsActivity;
import com.melralor.au.torrens.course.CourseActivity;
import com.melralor.au.torrens.messagebb.MessageBBActivity;
import com.melralor.au.torrens.searchclassroom.SearchClassroomActivity;
import com.melralor.au.torrens.social.SocialActivity;
import com.melralor.au.torrens.announcement.AnnouncementActivity;
import com.melralor.au.torrens.schedule.ScheduleGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void dashboardShowsTheUserAndBadgesAndEachTileOpensItsModule() throws Exception {
        Activity home = Host.signIn();
        // The name is shown in upper case.
        assertEquals("ANA LOPEZ", ((TextView) home.findViewById(R.id.dash_user_name)).getText().toString());
        TextView messages = home.findViewById(R.id.icon_messages_icon_bottom);
        Host.waitFor("the unread messages badge", () -> messages.getVisibility() == View.VISIBLE && "1".equals(messages.getText().toString()));
        TextView notifications = home.findViewById(R.id.icon_notification_bottom);
        Host.waitFor("the notifications badge", () -> "1".equals(notifications.getText().toString()));

        // Pairs each tile id with the activity it must start. The loop uses
        // getNextStartedActivity, which consumes each intent, so every assertion sees only that
        // tile's click.
        Object[][] tiles = {
                {R.id.dash_subject_container, CourseActivity.class},
                {R.id.dash_timetable_container, ScheduleGridActivity.class},
                {R.id.dash_messages_container, MessageBBActivity.class},
                {R.id.dash_announcment_container, AnnouncementActivity.class},
                {R.id.dash_notification_container, NotificationActivity.class},
                {R.id.dash_social_network_container, SocialActivity.class},
                {R.id.dash_contact_container, ContactUsActivity.class},
                {R.id.dash_classroom_container, SearchClassroomActivity.class}};
        for (Object[] tile : tiles) {
            home.findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void readingANotificationLowersTheDashboardCount() throws Exception {
        Activity home = Host.signIn();
        TextView count = home.findViewById(R.id.icon_notification_bottom);
        Host.waitFor("the notifications badge", () -> "1".equals(count.getText().toString()));
        home.findViewById(R.id.dash_notification_container).performClick();
        Activity centre = Host.follow(home);
        ListView list = centre.findViewById(R.id.notification_list);
        // The notification centre lists five notifications.
        Host.waitFor("the notifications", () -> list.getAdapter().getCount() == 5);
        shadowOf(list).performItemClick(0);
        // The dashboard's count drops to 0 at once, without a wait, while the read mark reaches
        // the backend later as the notificationMarkReadClient call.
        assertEquals("0", count.getText().toString());
        Host.waitFor("the read mark to reach the backend", () -> Host.backend.calls.contains("notificationMarkReadClient"));
    }

    @Test
    public void leavingTheAppPutsTheUnreadTotalOnTheLauncherBadge() throws Exception {
        Host.signIn();
        // The device's launcher, which counts badges.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers a home-screen activity and a receiver for BADGE_COUNT_UPDATE in the package
        // manager, so that the app finds a launcher that counts badges.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(launcher, home);
        ComponentName counter = new ComponentName("com.example.launcher", "com.example.launcher.BadgeCounter");
        packages.addReceiverIfNotPresent(counter);
        packages.addIntentFilterForReceiver(counter, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        // The activity is built directly, rather than through Host.follow, so its controller stays
        // at hand for pause and stop.
        ActivityController<HomeActivity> dashboard = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView messages = dashboard.get().findViewById(R.id.icon_messages_icon_bottom);
        TextView mail = dashboard.get().findViewById(R.id.dash_badge_email);
        Host.waitFor("the unread badges", () -> "1".equals(messages.getText().toString()) && "2".equals(mail.getText().toString()));
        // Pausing and stopping stands for leaving the app. The loop keeps the last broadcast that
        // carries badge_count.
        dashboard.pause().stop();
        Intent badge = null;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (broadcast.hasExtra("badge_count")) badge = broadcast;
        }
        // Four unread notifications, two unread mails and one unread message.
        assertEquals(4, NotificationCoreModel.getInstance().getTotalUnread("student"));
        // If no broadcast carried badge_count, badge stays null and the test fails on this line.
        assertEquals(7, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void profileIsFetchedOnceAndThenServedFromTheCache() throws Exception {
        Activity home = Host.signIn();
        home.findViewById(R.id.bottom_profile).performClick();
        // The profile opens only after a backend reply, so the test waits for the started
        // activity. peekNextStartedActivity leaves it in place for Host.follow.
        Host.waitFor("the profile", () -> shadowOf(home).peekNextStartedActivity() != null);
        Activity profile = Host.follow(home);
        assertEquals("Ana Lopez", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        // The second tap must start ProfileActivity with no new backend call, which shows the
        // profile came from the cache.
        int calls = Host.backend.calls.size();
        home.findViewById(R.id.bottom_profile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(calls, Host.backend.calls.size());
    }

    @Test
    public void webTilesOpenTheStoredLinks() throws Exception {
        Activity home = Host.signIn();
        // The web tiles' links come from the urls preference stored from the device configuration,
        // so the test waits until it is filled.
        Host.waitFor("the device configuration", () -> !home.getSharedPreferences(home.getPackageName(), 0).getString("urls", "").isEmpty());
        home.findViewById(R.id.dash_library_container).performClick();
        Intent web = shadowOf(home).peekNextStartedActivity();
        assertEquals(MelralorWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://library.university.example/", web.getStringExtra("melralor.KEY_URL"));
        Activity page = Host.follow(home);
        WebView view = page.findViewById(R.id.detail_webview);
        assertEquals("https://library.university.example/", shadowOf(view).getLastLoadedUrl());
        // The page's WebViewClient takes over tel: links: it returns true and starts a dial intent
        // instead of loading them.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:+61290001111"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void marksAreRefusedWhilePaymentIsOutstanding() throws Exception {
        Activity home = Host.signIn("ben.ng@student.university.example");
        home.findViewById(R.id.dash_academic_container).performClick();
        home.findViewById(R.id.dash_marks_btn).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.grades_denial_alert_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
