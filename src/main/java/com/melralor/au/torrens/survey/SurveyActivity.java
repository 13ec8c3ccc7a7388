/*
 * Hosts the survey screens: onCreate places a SurveyListFragment, given the launch intent's
 * extras, in main_container and runs the transaction at once. It also clears both survey models on
 * removeModel and offers help data only for the alumni role.
 */
package com.melralor.au.torrens.survey;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.survey.model.SurveyModel;
import com.melralor.au.torrens.survey.model.SurveyQuestionModel;

import java.util.HashMap;

public class SurveyActivity extends ActivityMelralor implements SettingsHelp {


    public static Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        Bundle extras = getIntent().getExtras();
        // Static reference to this activity, replaced by each new instance.
        context = this;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SurveyListFragment listFragment = new SurveyListFragment();

        listFragment.setArguments(extras);

        ft.add(R.id.main_container,listFragment,"SURVEY_LIST");
        ft.commit();
        // Runs the add now, so the list fragment is attached before onCreate returns.
        fm.executePendingTransactions();
    }

    @Override
    public void removeModel() {
        SurveyModel.getInstance().removeModel();
        SurveyQuestionModel.getInstance().removeModel();

    }

    @Override
    public HashMap<String, String> getHelp(String role) {
        HashMap<String,String> map = null;
        if(Role.PROFILE_ALUMNI.getRole().equals(role)) {
            map = new HashMap<>();
            map.put("icon", "notif_srv");
        }

        // Null for every role other than alumni.
        return map;

    }

    @Override
    public void onBackPressed() {
        // Uses the back stack of the platform android.app fragment manager: with no entries the
        // default back handling runs, otherwise its top entry is popped.
        android.app.FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            fm.popBackStack();
        }
    }
    @Override
    public void setKeyModule() {
    }
}
