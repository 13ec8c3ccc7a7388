/*
 * Hosts the grades-history screen. On first creation it sets the main layout and adds a
 * HistoricalAcademicFragment to main_container, passing the launching intent's extras to it as
 * arguments. removeModel clears the shared HistoricalAcademicModel singleton that the fragment and
 * task read and write.
 */
package com.melralor.au.torrens.historicalacademic;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.historicalacademic.model.HistoricalAcademicModel;

public class HistoricalAcademiActivity extends ActivityMelralor {
    private String key;
    CourseVO course;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Bundle mBundle = getIntent().getExtras();
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            HistoricalAcademicFragment historicalAcademicFragment = new HistoricalAcademicFragment();
            historicalAcademicFragment.setArguments(mBundle);
            transaction.add(R.id.main_container, historicalAcademicFragment);
            transaction.commit();
            // Runs the commit at once, so the fragment's view exists before onCreate returns.
            fm.executePendingTransactions();
        }
    }
    @Override
    public void removeModel() {
        HistoricalAcademicModel.getInstance().removeModel();
    }
    @Override
    public void setKeyModule() {
    }
}
