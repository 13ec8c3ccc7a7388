/*
 * Tests the contact-us screen, reached both from the signed-in dashboard tile and from the public
 * info screen with no ADAL user. Contact rows are inflated straight from the expandable adapter,
 * and each tap on them is judged by the intent it starts.
 */
package com.melralor.au.torrens.contactus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.publicinfo.PublicInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void signedInContactsCallEmailOpenAndFold() throws Exception {
        Activity home = Host.signIn();
        home.findViewById(R.id.dash_contact_container).performClick();
        // The dashboard tile passes TUAdash in com.melralor.key. peekNextStartedActivity leaves
        // the intent in place so that Host.follow can still launch it.
        assertEquals("TUAdash", shadowOf(home).peekNextStartedActivity().getStringExtra("com.melralor.key"));
        ContactUsActivity contacts = Host.follow(home);
        ExpandableListView list = contacts.findViewById(R.id.contact_list);
        // Two groups are expected for the signed-in user, and the first starts expanded.
        Host.waitFor("the contacts", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(list.isGroupExpanded(0));
        // With a null convertView and a throwaway FrameLayout parent, the adapter inflates the
        // first child of group 0 directly, whether or not the list has laid it out.
        View services = list.getExpandableListAdapter().getChildView(0, 0, true, null, new FrameLayout(contacts));
        assertEquals("Services", ((TextView) services.findViewById(R.id.contact_name)).getText().toString());

        services.findViewById(R.id.phonelinear).performClick();
        // The phone row starts ACTION_DIAL with the number, not a direct call.
        Intent call = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+61 2 9000 2000", call.getDataString());
        services.findViewById(R.id.maillinear).performClick();
        // Mail opens a chooser rather than one fixed mail app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(contacts).getNextStartedActivity().getAction());
        services.findViewById(R.id.namelinear).performClick();
        Intent link = shadowOf(contacts).getNextStartedActivity();
        // The name row opens the in-app web view with the contact's page in melralor.KEY_URL.
        assertEquals(MelralorWebView.class.getName(), link.getComponent().getClassName());
        assertEquals("https://www.university.example/services", link.getStringExtra("melralor.KEY_URL"));

        // Position 0 is the first group's header, so tapping it toggles that group closed.
        shadowOf(list).performItemClick(0);
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void publicContactsOfTheOtherProvider() throws Exception {
        // A null user clears the ADAL user property, so this path runs without anyone signed in;
        // contact_right leads to a list with a single group.
        Host.startStandIns(null);
        Activity info = Host.launch(PublicInfoActivity.class);
        info.findViewById(R.id.contact_right).performClick();
        ContactUsActivity contacts = Host.follow(info);
        ExpandableListView list = contacts.findViewById(R.id.contact_list);
        Host.waitFor("the contacts", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        View hub = list.getExpandableListAdapter().getChildView(0, 0, true, null, new FrameLayout(contacts));
        assertEquals("Student Hub", ((TextView) hub.findViewById(R.id.contact_name)).getText().toString());
    }
}
