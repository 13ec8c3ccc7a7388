/*
 * Entry activity for the public area. It hides the action bar, clears the first-run flag and shows
 * a one-time daily-login alert when one is pending, then hosts MiniDashFragment. The current
 * instance is kept in a static field so other classes, such as LoginTask after a successful login,
 * can finish it via finishActivity.
 */
package com.melralor.au.torrens.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;

public class PublicInfoActivity extends ActivityMelralor {
    /**
     * Holds the live instance so the static finishActivity can reach it; cleared in onDestroy.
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
        getSupportActionBar().hide();
        context = this;

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Marks that the app has been opened before; saved together with the alert flag by the
        // single commit below.
        editor.putBoolean("firstTime", false);

        // The daily-login alert appears once per flag: it is shown and the flag reset in the same
        // step, so reopening the screen does not repeat it.
        if (sharedPreferences.getBoolean("showAlertDaily", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.daily_login_message));
            builder.show();
            editor.putBoolean("showAlertDaily", false);
        }
        editor.commit();


        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        MiniDashFragment mini = new MiniDashFragment();
        ft.replace(R.id.main_container, mini);

        ft.commit();

        // Runs the fragment transaction immediately instead of waiting for the next main-loop
        // pass.
        fm.executePendingTransactions();


    }



    @Override
    protected void onDestroy() {
        // Cleared only if the field still points at this instance, so a newer instance registered
        // after this one is not lost.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing when no instance is registered.
     */
    public static void finishActivity() {
        if (context != null) {
            ((PublicInfoActivity) context).finish();
        }
    }


}
