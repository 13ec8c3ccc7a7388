/*
 * Checks logging out through the last settings row. Logout clears the stored login flag and
 * finishes settings with RESULT_LOGOUT. Home, given that result, starts the welcome screen and
 * resets the dashboard course cache's update time, and a later app start also shows welcome. The
 * subjects screen is opened first so the course model has been used before logout.
 */
package com.melralor.au.torrens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseModel;
import com.melralor.au.torrens.publicinfo.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutClearsTheSessionAndTheCachesAndReturnsToWelcome() throws Exception {
        Activity home = Host.signIn();
        home.findViewById(R.id.dash_subject_container).performClick();
        Host.follow(home);
        // An empty course list is stored under the dashboard key; after logout, that key's last
        // update time must read as 0.
        CourseModel.getInstance().setCourseList("com.melralor.dashStudent", new java.util.ArrayList<>());
        home.findViewById(R.id.dash_settings_container).performClick();
        // The intent is peeked rather than taken, so Host.follow still finds it and receiveResult
        // can be given the same request.
        Intent settingsIntent = shadowOf(home).peekNextStartedActivity();
        Activity settings = Host.follow(home);
        ListView list = settings.findViewById(R.id.settings_list);
        // The last row of the settings list is logout, and clicking it shows a confirmation
        // dialog.
        shadowOf(list).performItemClick(list.getCount() - 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertEquals(SettingsListFragment.RESULT_LOGOUT, shadowOf(settings).getResultCode());
        assertFalse(settings.getSharedPreferences(settings.getPackageName(), 0).getBoolean("login", true));

        // Delivers the logout result to home as if settings had returned it; home then starts the
        // welcome screen.
        shadowOf(home).receiveResult(settingsIntent, SettingsListFragment.RESULT_LOGOUT, null);
        assertTrue(Host.follow(home) instanceof WelcomeActivity);
        assertEquals(0, CourseModel.getInstance().getLastUpdate("com.melralor.dashStudent").getTime());
        assertTrue(Host.startApp() instanceof WelcomeActivity);
    }
}
