/*
 * Hosts the settings screens. onCreate sets the main_activity layout, publishes this instance in
 * the static context field and places a SettingsListFragment in main_container. onDestroy clears
 * context only if it still refers to this instance.
 */
package com.melralor.au.torrens.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;

public class SettingsActivity extends ActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_container, new SettingsListFragment());
        ft.commit();
        // Running pending transactions immediately attaches the list fragment before onCreate
        // returns instead of on a later frame.
        fm.executePendingTransactions();


    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    /**
     * setKeyModule and removeModel are required overrides from the base class and do nothing in
     * this activity.
     */
    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {

    }

}
