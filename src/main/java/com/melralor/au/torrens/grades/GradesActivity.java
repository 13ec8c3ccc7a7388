package com.melralor.au.torrens.grades;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.grades.model.GradesModel;

import java.util.HashMap;

/**
 * Show the list of marks for a specific course
 */
public class GradesActivity extends ActivityMelralor {

    CourseVO course;

    private String key;

    @Override
    public void setKeyModule() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // The extras carry a serializable map under "com.melralor.content" holding the module key
        // and the selected course.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            HashMap<String, Object> contentMap = (HashMap<String, Object>) b.getSerializable("com.melralor.content");
            if (contentMap.containsKey("com.melralor.key")) {
                key = (String) contentMap.get("com.melralor.key");
            }

            if (contentMap.containsKey("course")) {
                course = (CourseVO) contentMap.get("course");
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        GradesListFragment gradesListFragment = new GradesListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.key", key);
        bundle.putSerializable("course", course);
        // The fragment receives the intent extras b. GradesListFragment reads its key and course
        // from their "com.melralor.content" map.
        gradesListFragment.setArguments(b);
        ft.add(R.id.main_container, gradesListFragment);
        ft.commit();
        // Runs the add now, so the fragment's view exists before onCreate returns.
        fm.executePendingTransactions();
    }

    @Override
    public void removeModel() {
        GradesModel.getInstance().removeModel();
    }
}
