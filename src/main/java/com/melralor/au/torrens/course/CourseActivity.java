package com.melralor.au.torrens.course;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseModel;

import java.util.HashMap;

/**
 * Hosts the course list. The launching intent's extras are handed on as the list fragment's
 * arguments.
 */
public class CourseActivity extends ActivityMelralor implements SettingsHelp {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        Bundle bundle = this.getIntent().getExtras();
        // Retrieves the current fragment manager interface.
        FragmentManager fm = getSupportFragmentManager();
        // Retrieves an instance of FragmentTransaction that is able to
        // modify the state of the fragment manager.
        FragmentTransaction ft = fm.beginTransaction();
        CourseListFragment subjectsFragment = new CourseListFragment();
        // The intent may carry no extras, in which case the fragment gets null arguments.
        subjectsFragment.setArguments(bundle);
        ft.replace(R.id.main_container, subjectsFragment);
        // Actually makes the fragment visible and commits the new fragment
        // manager state to the activity.
        ft.commit();
        // Runs the commit now, so the fragment is attached before onCreate returns rather than on
        // a later loop pass.
        fm.executePendingTransactions();
    }

    @Override
    public HashMap<String, String> getHelp(String module) {
        return null;
    }

    @Override
    public void removeModel() {
        // Clears the shared CourseModel instance.
        CourseModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {
    }
}
