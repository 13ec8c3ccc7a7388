/*
 * Hosts the announcement screens and chooses one fragment from the announcement type in the
 * launching intent's content map. onCreate reads the key, type and course from that map. It copies
 * the key and type (and the course, for the COURSE and NEW types) into a fresh argument bundle. It
 * then places the matching list, new-announcement or dashboard fragment in R.id.main_container.
 * removeModel clears the shared AnnouncementModel singleton.
 */
package com.melralor.au.torrens.announcement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.announcement.model.AnnouncementModel;
import com.melralor.au.torrens.course.model.CourseVO;

import java.util.HashMap;

/**
 * Hosts the announcement screens and picks which fragment to show from the "com.melralor.content"
 * map in the launching intent.
 */
public class AnnouncementActivity extends ActivityMelralor{

    /**
     * Static handle to the most recently created instance, overwritten on every onCreate.
     */
    public static Context context;
    /*********** Attributes ************/
    private String key;
    private AnnouncementConstants.TYPE type;
    private CourseVO course;
    /*********** Overriden methods ***********/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        // With no extras the method returns early, so the container stays empty.
        if(bundle != null){
            // The map may carry "com.melralor.key", "com.melralor.type" and "course"; keys that are
            // absent leave the matching field unset.
            HashMap map = (HashMap)bundle.getSerializable("com.melralor.content");
            // The content map must be present in the extras, since it is dereferenced without a
            // null check.
            if(map.containsKey("com.melralor.key")){
                key = (String)map.get("com.melralor.key");
            }
            if(map.containsKey("com.melralor.type")){
                type = (AnnouncementConstants.TYPE)map.get("com.melralor.type");
            }
            if(map.containsKey("course")){
                course = (CourseVO)map.get("course");
            }

        }else{

            return;
        }


        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction transaction = fManager.beginTransaction();
        Bundle extras = new Bundle();
        extras.putSerializable("com.melralor.key", key);
        extras.putSerializable("com.melralor.type", type);
        // The type must have been supplied in the map, because switching on a null enum throws a
        // NullPointerException.
        switch (type){
             case COURSE: {
                 AnnouncementListFragment fragment = new AnnouncementListFragment();
                 if (course != null) {
                     extras.putSerializable("course", course);
                 }
                 fragment.setArguments(extras);
                 transaction.replace(R.id.main_container, fragment);
                 transaction.commit();
                 // Running the pending transaction now attaches the fragment before onCreate
                 // returns, instead of at some later point.
                 fManager.executePendingTransactions();
             break;
             }
            // DETAIL adds no fragment here, which leaves the container empty.
            case DETAIL:
                break;
            case NEW: {
                AnnouncementNewFragment fragment = new AnnouncementNewFragment();
                if (course != null) {
                    extras.putSerializable("course", course);
                }
                fragment.setArguments(extras);
                transaction.replace(R.id.main_container, fragment);
                transaction.commit();
                fManager.executePendingTransactions();
                break;
            }
            // The dashboard list is added rather than replaced, so any fragment already in the
            // container stays beneath it.
            case DASH: {
                AnnouncementDashListFragment fragment = new AnnouncementDashListFragment();
                fragment.setArguments(extras);
                transaction.add(R.id.main_container, fragment);
                transaction.commit();
                fManager.executePendingTransactions();
                break;
            }
        }
    }

    @Override
    public void removeModel() {
        AnnouncementModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {

    }
}
