/*
 * Checks how sign-in ends. A known student reaches HomeActivity, and the login flag and user name
 * are stored in the package's shared preferences, so the next start goes straight home. An account
 * the backend refuses ends LoginAdal with a toast and nothing stored. With no signed-in account,
 * LoginAdal finishes at once.
 */
package com.melralor.au.torrens.publicinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void studentSignsInAndTheNextStartGoesStraightHome() throws Exception {
        Activity home = Host.signIn();
        assertTrue(home instanceof HomeActivity);
        SharedPreferences prefs = home.getSharedPreferences(home.getPackageName(), 0);
        assertTrue(prefs.getBoolean("login", false));
        assertEquals("ana.lopez", prefs.getString("userNC", ""));

        // A second app start is expected to land on HomeActivity while the stored login state is
        // in place.
        assertTrue(Host.startApp() instanceof HomeActivity);
    }

    @Test
    public void anAccountTheBackendDoesNotKnowIsRefused() throws Exception {
        Host.startStandIns("visitor@example.org");
        Activity login = Host.launch(LoginAdal.class);
        // The refusal arrives asynchronously, so the test polls until LoginAdal is finishing
        // before it reads the toast.
        Host.waitFor("the backend's answer", login::isFinishing);
        assertEquals("This account is not enrolled at the university.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.getSharedPreferences(login.getPackageName(), 0).getBoolean("login", false));
    }

    @Test
    public void noSignedInUserEndsTheSignInScreen() throws Exception {
        Host.startStandIns(null);
        Activity login = Host.launch(LoginAdal.class);
        // With null passed, LoginAdal is already finishing right after launch, so no wait is
        // needed.
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
