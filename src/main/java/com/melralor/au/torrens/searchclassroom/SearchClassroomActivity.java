package com.melralor.au.torrens.searchclassroom;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.searchclassroom.model.SearchClassroomModel;

/**
 * This class is the initial activity for the search classroom screen.
 */
public class SearchClassroomActivity extends ActivityMelralor {

    /**
     * Set in onCreate to the most recently created instance of this activity,
     * and cleared when that instance is destroyed.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        context = this;

        Bundle bundle = getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SearchClassroomListFragment searchClassroomListFragment = new SearchClassroomListFragment();
        // Intent extras are handed unchanged to the list fragment and may be null.
        searchClassroomListFragment.setArguments(bundle);
        ft.add(R.id.main_container, searchClassroomListFragment);
        ft.commit();
        // Runs the add at once, so the fragment is attached before onCreate returns.
        fm.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void setKeyModule() {}

    @Override
    public void removeModel() {
        // Clearing is delegated to the search classroom model.
        SearchClassroomModel.getInstance().removeModel();
    }
}
