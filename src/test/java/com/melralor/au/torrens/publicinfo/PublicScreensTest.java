/*
 * Drives the public screens a user sees before signing in, using Robolectric. A first start lands
 * on a two-page welcome pager whose next arrow leads to the public information screen. That
 * screen's contact buttons start the contact screen with a key extra, and its website button
 * starts the web view. Each test calls Host.startStandIns with null, then reaches its screen
 * through Host.startApp or Host.launch.
 */
package com.melralor.au.torrens.publicinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.contactus.ContactUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicScreensTest {

    @Test
    public void firstStartShowsTheWelcomePagesAndTheArrowOpensPublicInformation() throws Exception {
        Host.startStandIns(null);
        Activity welcome = Host.startApp();
        assertTrue(welcome instanceof WelcomeActivity);
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        // The pager has two welcome pages, so index 1 is the last one; the arrow is GONE until the
        // pager moves there.
        assertEquals(2, pager.getAdapter().getCount());
        View arrow = welcome.findViewById(R.id.welcome_next);
        assertEquals(View.GONE, arrow.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        arrow.performClick();
        // Host.follow returns the activity that the arrow click started from the welcome screen.
        assertTrue(Host.follow(welcome) instanceof PublicInfoActivity);
    }

    @Test
    public void publicInformationOpensContactsAndWebsites() throws Exception {
        Host.startStandIns(null);
        Activity info = Host.launch(PublicInfoActivity.class);
        info.findViewById(R.id.contact_left).performClick();
        // getNextStartedActivity removes the intent from the queue, so each later click is checked
        // against its own intent.
        Intent contact = shadowOf(info).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("TUApublic", contact.getStringExtra("com.melralor.key"));
        info.findViewById(R.id.contact_right).performClick();
        assertEquals("THINKpublic", shadowOf(info).getNextStartedActivity().getStringExtra("com.melralor.key"));
        info.findViewById(R.id.website_right).performClick();
        Intent website = shadowOf(info).getNextStartedActivity();
        assertEquals(MelralorWebView.class.getName(), website.getComponent().getClassName());
    }
}
