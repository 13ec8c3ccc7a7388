/*
 * Hosts the social list. On create it stores itself in a static context, then replaces the content
 * of main_container with a SocialListFragment. The fragment gets the launching intent's extras as
 * its arguments.
 */
package com.melralor.au.torrens.social;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.social.model.SocialModel;

public class SocialActivity extends ActivityMelralor {
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        Bundle bundle = getIntent().getExtras();

        // Create a new Fragment to be placed in the activity layout
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        SocialListFragment socialListFragment = new SocialListFragment();
        // The intent extras become the fragment arguments, which is where the list fragment reads
        // "com.melralor.key".
        socialListFragment.setArguments(bundle);
        transaction.replace(R.id.main_container, socialListFragment);

        transaction.commit();
        // Runs the committed replace at once instead of leaving it queued on the main thread.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void removeModel() {
        // Clears the shared SocialModel singleton.
        SocialModel.getInstance().removeModel();
    }
    @Override
    public void setKeyModule() {
    }
}
