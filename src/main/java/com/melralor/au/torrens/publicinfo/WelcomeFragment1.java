/*
 * Pager page for the welcome screen: inflates welcome_view_style1 with attachToRoot false, since
 * the pager attaches fragment views itself, and tags itself with the screen name WELCOME.
 */
package com.melralor.au.torrens.publicinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;

public class WelcomeFragment1 extends FragmentMelralor {

    private static final String SCREEN_NAME = "WELCOME";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome_view_style1, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the name is already set when the base class's onCreate
        // runs.
        super.screenName = WelcomeFragment1.SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

}
