/*
 * Shows the participants of one course in a pull-to-refresh list and opens
 * ParticipantDetailFragment for the tapped row. The rows come from ParticipantModel's cached list
 * for the current key, and ParticipantTask is asked to fetch the list with the user id and, when a
 * course is set, its subject code and language. onCreateView requests without forcing a refresh;
 * onResume and pull-to-refresh force one. The adapter, empty label, swipe layout, activity, key
 * and isVisible are static, so they can be reached without an instance and each new view replaces
 * them.
 */
package com.melralor.au.torrens.participant;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.participant.model.ParticipantModel;
import com.melralor.au.torrens.participant.model.ParticipantVO;

import java.util.HashMap;
import java.util.List;

public class ParticipantListFragment extends FragmentMelralor
        implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static and replaced on every onCreateView, so it always refers to the adapter of the newest
     * list view.
     */
    public static ParticipantAdapter mAdapter;
    private static final String SCREEN_NAME = "PARTICIPANT LIST";
    private List<ParticipantVO> mItems;
    /**
     * Static: assigning this.key below changes the value for every instance of this class.
     */
    public static String key;
    public static TextView mEmptyList;
    public static ParticipantActivity activity;
    /**
     * True between creation or resume and pause.
     */
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    private String professorFromCourse;
    private CourseVO courseSelected;
    private String YearId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View layoutView = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        layoutView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        activity = (ParticipantActivity) getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // If arguments are present, they must hold a "com.melralor.content" map, because a
            // missing map is null and fails on containsKey.
            HashMap cont = (HashMap)bundle.getSerializable("com.melralor.content");
            if (cont.containsKey("com.melralor.key")) {
                this.key = (String) cont.get("com.melralor.key");
            }
            if (cont.containsKey("course")) {
                this.courseSelected = (CourseVO) cont.get("course");
            }
        }

        activity.setTitle(getString(R.string.participant_list_title_text_view));
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(layoutView, R.id.participant_container, this);

        mEmptyList = (TextView) layoutView.findViewById(R.id.participant_list_empty);
        justify(mEmptyList);

        // The model must return a non-null list for this key, because size() is called on it
        // straight away.
        mItems = ParticipantModel.getInstance().getParticipantList(key);
        mAdapter = new ParticipantAdapter(getActivity(), mItems,
                R.layout.participant_list_cell_item_normal_p_style1);
        // With zero items the empty-list label is shown.
        setVisibilityEmptyList(mEmptyList, mItems.size());

        // Connect the adapter with the list view
        ListView mlv = (ListView) layoutView.findViewById(R.id.participant_list);
        mlv.setAdapter(mAdapter);

        mlv.setOnItemClickListener(this);

        isVisible = true;

        executeTask(false);

        return layoutView;
    }

    /**
     * "userId" is always sent, "" when not stored; "subjectCode" and "lang" are added only when a
     * course came in the arguments.
     */
    private HashMap<String, Object> getParameters() {

        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", preferences.getString("userId", ""));

        if (this.courseSelected != null) {

            params.put("subjectCode", this.courseSelected.getSubjectCode());
            params.put("lang", preferences.getString("lang", ""));
        }

        return params;
    }

    // Requests the participant list for the current key
    private void executeTask(boolean refresh) {

        ParticipantTask participantTask = new ParticipantTask(getActivity());
        // false lets the task use cached data, true forces a new fetch; onRefresh and onResume
        // pass true.
        participantTask.setForceRefresh(refresh);
        participantTask.setKey(key);

        participantTask.executeTask("ACTION_GET_PARTICIPANT_LIST", "participantGetListClient", getParameters());
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Passes the tapped participant and the course, both entries that ParticipantDetailFragment
     * reads, then replaces the main container and keeps this list on the back stack.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {

        FragmentManager descriptionManager = getActivity().getSupportFragmentManager();
        FragmentTransaction descriptionTransaction = descriptionManager.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.key", mItems.get(position));

        bundle.putSerializable("course", ParticipantListFragment.this.courseSelected);

        ParticipantDetailFragment descriptionFragment = new ParticipantDetailFragment();
        descriptionFragment.setArguments(bundle);

        descriptionTransaction.replace(R.id.main_container, descriptionFragment);
        descriptionTransaction.addToBackStack("PARTICIPANT_DESCRIPTION");
        descriptionTransaction.commit();
        // Runs the transaction now rather than later on the main thread.
        descriptionManager.executePendingTransactions();
    }

    @Override
    public void onResume() {


        super.onResume();
        // Shows the model's last update time and refreshes the empty label from the current cache
        // before fetching again.
        updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, ParticipantModel.getInstance().getParticipantList(key).size());
        this.isVisible = true;

        executeTask(true);
    }

    @Override
    public void onPause() {

        super.onPause();
        this.isVisible = false;

    }
}
