/*
 * Checks the social links screen. Links are grouped under level 0 college headers. A link opens
 * the web view with its page address, and opens the social app through ACTION_VIEW once that app's
 * package is installed. The last part saves the model while a refresh is marked in progress,
 * clears the singleton, and checks that a refresh on a reopened screen still ends.
 */
package com.melralor.au.torrens.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.home.HomeActivity;
import com.melralor.au.torrens.social.model.SocialModel;
import com.melralor.au.torrens.social.model.SocialVO;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Test
    public void linksAreGroupedByCollegeAndOpenTheAppOrThePage() throws Exception {
        Activity home = Host.signIn();
        home.findViewById(R.id.dash_social_network_container).performClick();
        SocialActivity social = Host.follow(home);
        ListView list = social.findViewById(R.id.social_list);
        // There are five rows in this data, with college headers at indexes 0 and 2.
        Host.waitFor("the links", () -> list.getAdapter().getCount() == 5);
        SocialVO header = (SocialVO) list.getAdapter().getItem(0);
        assertEquals(0, header.getLevel());
        assertEquals("Arts", header.getCollege());
        assertEquals("Business School", ((SocialVO) list.getAdapter().getItem(2)).getCollege());
        assertEquals(0, ((SocialVO) list.getAdapter().getItem(2)).getLevel());
        assertEquals("Facebook", ((SocialVO) list.getAdapter().getItem(3)).getName());

        shadowOf(list).performItemClick(3);
        Intent page = shadowOf(social).getNextStartedActivity();
        assertEquals(MelralorWebView.class.getName(), page.getComponent().getClassName());
        // Without the social app installed, the click starts the web view with the page address as
        // an extra.
        assertEquals("https://www.facebook.example/businessschool", page.getStringExtra("melralor.KEY_URL"));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the app's package is installed on the package manager shadow, the same row opens
        // the app's own link instead.
        shadowOf(social.getPackageManager()).installPackage(facebook);
        shadowOf(list).performItemClick(3);
        Intent app = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("fb://page/123", app.getDataString());

        // The model is saved while this list's request is in flight, then the app is killed.
        SocialModel.getInstance().setLastRefresh(SocialListFragment.key, true);
        // The model is persisted with the refresh flag set to true for this list's key.
        SocialModel.getInstance().persistData();
        Field instance = SocialModel.class.getDeclaredField("sLoginSocialModel");
        instance.setAccessible(true);
        // Clearing the private singleton field means the next use of SocialModel builds a new
        // instance, as after the process is killed.
        instance.set(null, null);
        Activity again = Host.launch(HomeActivity.class);
        again.findViewById(R.id.dash_social_network_container).performClick();
        SocialActivity reopened = Host.follow(again);
        ((SocialListFragment) reopened.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // The swipe spinner must stop even though the saved refresh flag was true.
        Host.waitFor("the refresh to end", () -> !SocialListFragment.mSwipeRefreshLayout.isRefreshing());
    }
}
