/*
 * Second welcome pager page: inflates welcome_style_4 with attachToRoot false, since the pager
 * attaches fragment views itself, and uses the same WELCOME screen name as the first page.
 */
package com.melralor.au.torrens.publicinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;

public class WelcomeFragment2 extends FragmentMelralor {

    private static final String SCREEN_NAME = "WELCOME";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome_style_4, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the name is already set when the base class's onCreate
        // runs.
        super.screenName = WelcomeFragment2.SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

}
