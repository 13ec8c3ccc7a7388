package com.melralor.au.torrens.participant;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.participant.model.ParticipantModel;

import java.util.HashMap;

/**
 * Activity that hosts the participant list fragment chosen by the type passed in the intent.
 */
public class ParticipantActivity extends ActivityMelralor {
    /**
     * Context used for listeners and adapters
     */
    public static Context context;

    /**
     * Stays null when the intent has no extras or no "com.melralor.type" entry. In that case no
     * fragment is added.
     */
    private String type;

    /**
     * Reads the requested list type and adds the matching participant fragment.
     * @param savedInstanceState saved state, null on first creation
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // The static field holds the most recently created instance of this activity.
        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            HashMap hash = (HashMap) extras.getSerializable("com.melralor.content");
            if (hash.containsKey("com.melralor.type")) {
                type = hash.get("com.melralor.type").toString();
            }
        }
        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (ParticipantConstants.TYPE_LIST.equals(type)) {
                ParticipantListFragment fragmentList = new ParticipantListFragment();
                // Each fragment receives the whole set of intent extras, including the
                // "com.melralor.content" map.
                fragmentList.setArguments(extras);
                ft.replace(R.id.main_container, fragmentList);
            } else if (ParticipantConstants.TYPE_SELECT_LIST.equals(type)) {
                ParticipantSelectListFragment fragmentList = new ParticipantSelectListFragment();
                fragmentList.setArguments(extras);
                ft.replace(R.id.main_container, fragmentList);
            } else if (ParticipantConstants.TYPE_SELECTED_LIST.equals(type)) {
                ParticipantSelectedListFragment fragmentList = new ParticipantSelectedListFragment();
                fragmentList.setArguments(extras);
                ft.replace(R.id.main_container, fragmentList);
            }
            ft.commit();
            // Runs the transaction now, so the fragment is attached before onCreate returns.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Clears the static context when it still refers to this instance.
     */
    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    /**
     * Removes the participant model.
     */
    @Override
    public void removeModel() {
        ParticipantModel.getInstance().removeModel();
    }

    /**
     * No module key is set for this activity.
     */
    @Override
    public void setKeyModule() {

    }
}
