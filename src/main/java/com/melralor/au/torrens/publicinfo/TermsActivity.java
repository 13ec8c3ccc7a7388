/*
 * Hosts TermsFragment and passes this activity's intent extras to it as fragment arguments. Like
 * PublicInfoActivity, it keeps the current instance in a static field so LoginTask can finish it
 * from outside.
 */
package com.melralor.au.torrens.publicinfo;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;

public class TermsActivity  extends ActivityMelralor {
    /**
     * Set on each onCreate and never cleared here, so it refers to the most recently created
     * instance.
     */
    private static Context context;

    @Override
    public void setKeyModule() {

    }


    @Override
    public void removeModel() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        Bundle b = getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        TermsFragment termsFragment = new TermsFragment();
        termsFragment.setArguments(b);
        ft.replace(R.id.main_container, termsFragment);
        ft.commit();





    }

    /**
     * Any exception, such as no instance ever being created, is swallowed, so callers can invoke
     * this unconditionally.
     */
    public static void finishActivity() {

        try {
            ((TermsActivity) context).finish();
        } catch (Exception ex) {

        }
    }
}
