/*
 * Shows the about text and a version line made of a string-resource prefix followed by the
 * installed package's versionName. onCreateView also sets the activity title and publishes the
 * hosting SettingsActivity in the static activity field. onDestroy clears that field only if it
 * still refers to this fragment's activity.
 */
package com.melralor.au.torrens.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;

/**
 * This screen displays the about text and the build version.
 */
public class SettingsAboutUsFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "SETTINGS ABOUT US";
    public static SettingsActivity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_about_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        activity = ((SettingsActivity) getActivity());
        activity.setTitle(getString(R.string.settings_aboutus_title_text_view));
        TextView aboutText = (TextView)view.findViewById(R.id.abouttextview);
        aboutText.setText(getString(R.string.settings_about_text));

        // The prefix is kept if the lookup below fails, and the screen then shows it alone.
        String versionName = getString(R.string.settings_version_name);

        try {
            // getPackageInfo on the app's own package name with flags 0 returns only the basic
            // package info, which includes versionName.
            versionName += getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView version = (TextView)view.findViewById(R.id.settings_version_name);
        version.setText(versionName);

        return view;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is set before super.onCreate so it is in place while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The identity check leaves the static field alone if a later instance of this fragment
        // has already replaced it with a different activity.
        if (activity == getActivity()) {
            activity = null;
        }
        super.onDestroy();
    }

}
