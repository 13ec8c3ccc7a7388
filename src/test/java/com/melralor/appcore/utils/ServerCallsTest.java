/*
 * Robolectric tests of failing server calls against Host's backend. An expired session clears the
 * sign-in flag and restarts through splash to the welcome screen with the daily login message. An
 * HTTP error shows the general error toast, no network stops a call before sending, and a late
 * reply still closes its progress dialog.
 */
package com.melralor.appcore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.publicinfo.WelcomeActivity;
import com.melralor.au.torrens.settings.SettingsConstants;
import com.melralor.au.torrens.settings.SettingsTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    @Test
    public void anExpiredSessionSendsTheUserToSignInAgain() throws Exception {
        Activity home = Host.signIn();
        // The backend now answers the next call as an expired session.
        Host.backend.expireSessions();
        // Opening the profile tab makes a server call.
        home.findViewById(R.id.bottom_profile).performClick();
        Host.waitFor("the 401 to restart the app", () -> shadowOf(home).peekNextStartedActivity() != null);
        // The default true means a false here proves the flag was cleared.
        assertFalse(home.getSharedPreferences(home.getPackageName(), 0).getBoolean("login", true));
        Activity splash = Host.follow(home);
        Host.waitFor("the splash screen to finish", splash::isFinishing);
        Activity welcome = Host.follow(splash);
        assertTrue(welcome instanceof WelcomeActivity);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(welcome.getString(R.string.daily_login_message),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anHttpErrorShowsTheGeneralErrorAndNoNetworkSendsNothing() throws Exception {
        Activity home = Host.signIn();
        // An unknown mashup name makes the server answer with an HTTP error.
        new SettingsTask(home, null).executeTask(SettingsConstants.ACTION_GET_NOTIFICATION_PREFERENCES, "noSuchMashup", new HashMap<>());
        Host.waitFor("the error toast", () -> home.getString(R.string.defaultError).equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the next call must stop before sending.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SettingsTask offline = new SettingsTask(home, null);
        // callMashup returns false and shows the network error toast instead.
        assertFalse(offline.callMashup("notifGetUserPreference", new HashMap<>()));
        assertEquals(home.getString(R.string.networkError), ShadowToast.getTextOfLatestToast());

        // A reply that comes back after the sign-in flag was cleared still closes the progress.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        home.getSharedPreferences(home.getPackageName(), 0).edit().putBoolean("login", false).commit();
        ProgressDialog progress = new ProgressDialog(home);
        new SettingsTask(home, progress).executeTask(SettingsConstants.ACTION_GET_NOTIFICATION_PREFERENCES, "notifGetUserPreference", new HashMap<>());
        // The progress stays open while the request is in flight.
        assertTrue(progress.isShowing());
        Host.waitFor("the reply", () -> home.getString(R.string.defaultError).equals(ShadowToast.getTextOfLatestToast()));
        // It is closed by the reply even though the sign-in flag is false.
        assertFalse(progress.isShowing());
    }
}
