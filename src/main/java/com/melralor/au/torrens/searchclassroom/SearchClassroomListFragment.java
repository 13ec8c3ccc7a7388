/*
 * Lists the buildings, with their plans and classrooms, for one key in an expandable list that a
 * search box filters as the user types, and opens the detail screen when a plan or classroom is
 * tapped. onCreateView shows the cached list from SearchClassroomModel at once, then starts a
 * SearchClassroomTask that may fetch a fresh one; pull-to-refresh starts the same task, forced.
 * The list view, adapter, filter, refresh layout, empty label, key and visibility flag are static.
 * That lets the task swap the adapter and filter, toggle the spinner and update the empty label
 * when its reply arrives. isVisible tells the task whether the fragment is between onResume and
 * onPause.
 */
package com.melralor.au.torrens.searchclassroom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.searchclassroom.filter.FilterClassroom;
import com.melralor.au.torrens.searchclassroom.filter.FilterLevel;
import com.melralor.au.torrens.searchclassroom.model.Building;
import com.melralor.au.torrens.searchclassroom.model.ClassRoom;
import com.melralor.au.torrens.searchclassroom.model.Plan;
import com.melralor.au.torrens.searchclassroom.model.SearchClassroomModel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SearchClassroomListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, PlanClickListener, ClassroomClickedListener {

    private static final String SCREEN_NAME = "CLASSROOM LIST";
    public static SearchClassroomActivity activity;
    public static ActionBar mActionBar;
    public static ExpandableListView expandableListView;
    public static BuildingLevelAdapter mAdapter;
    static FilterClassroom filter;
    private EditText inputSearch;
    private List<Building> buildings;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static and set only when arguments carry it, so without arguments it keeps the value from
     * the previous instance.
     */
    private static String key;
    private static TextView mEmptyList;
    public static boolean isVisible;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_classroom_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        Bundle arguments = getArguments();
        if (arguments != null) {
            key = arguments.getString("com.melralor.key");
        }
        activity = (SearchClassroomActivity) getActivity();
        activity.setTitle(getString(R.string.search_classroom_list_title));

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.search_classroom_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        mEmptyList = view.findViewById(R.id.search_classroom_list_empty);
        expandableListView = (ExpandableListView) view.findViewById(R.id.search_classroom_list);
        final List<Building> list = SearchClassroomModel.getInstance().getSearchClasroomList(key);
        // The filter keeps the full list; getFilteredList with no query gives the list shown
        // before any search, and the task installs a new filter after each successful fetch.
        filter = new FilterClassroom(FilterLevel.CLASSROOM, list);
        buildings = filter.getFilteredList();
        setVisibilityEmptyList(buildings.size());
        expandableListView = (ExpandableListView) view.findViewById(R.id.search_classroom_list);
        setupAdapter(false);
        inputSearch = view.findViewById(R.id.search_classroom_search);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Each keystroke re-filters from the filter's full list, so clearing the text
                // brings back the unfiltered list.
                applyQuery(cs.toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        isVisible = true;
        // Runs after the watcher is attached: executeTask clears the search box, which the watcher
        // turns into an empty query before the request is made.
        this.executeTask(false);
        return view;
    }

    private void applyQuery(String query){
        buildings = filter.getFilteredList(query);
        setVisibilityEmptyList(buildings.size());
        // Any non-empty trimmed query, even one character, rebuilds the adapter with search set to
        // true; an empty query rebuilds it with false.
        if (query.length() > 0){
            setupAdapter(true);
        }else{
            setupAdapter(false);
        }
    }

    private void setupAdapter(boolean search) {
        // A null list leaves the previous adapter in place.
        if (buildings!= null) {
            mAdapter = new BuildingLevelAdapter(buildings, getActivity(), search);
            // This fragment is both click listener and the handler, so taps reach onPlanClicked
            // and onClassroomClicked below.
            mAdapter.setPlanClickListener(this);
            mAdapter.setClassroomClickedListener(this);
            expandableListView.setAdapter(mAdapter);
            expandableListView.setGroupIndicator(null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), SearchClassroomDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh forces the request even when the cached list is not yet due for a
        // refresh.
        this.executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> inParameterMap = new HashMap<String, Object>();
        // A missing preference is put into the map as a null value.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        inParameterMap.put("userId", prefs.getString("userId", null));
        inParameterMap.put("userNC", prefs.getString("userNC", null));
        inParameterMap.put("roleId", prefs.getString("profile", null));
        inParameterMap.put("lang", MelralorApplication.SETTINGS_LANG);
        return inParameterMap;
    }

    /**
     * A new task is built for each call; it reads the fragment's key and reports back through the
     * static fields.
     */
    private void executeTask(boolean isForceRefresh) {
        inputSearch.setText("");
        SearchClassroomTask task = new SearchClassroomTask(getActivity());
        task.setForceRefresh(isForceRefresh);
        task.setKey(this.getKey());
        task.setSearchClassroomListFragment(this);
        task.executeTask("GET_CLASSROOM", "searchClassroomGetClassroomListClient",
                getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        String lastUpdate = getString(R.string.never);
        // An epoch-zero date from the model marks a key that was never updated and keeps the
        // "never" text; any other date is shown as a relative time-ago string.
        if (!SearchClassroomModel.getInstance().getLastUpdate(getKey()).equals(new Date(0))) {
            long dateValue = SearchClassroomModel.getInstance().getLastUpdate(getKey()).getTime();
            lastUpdate = MelralorDate.getTimeAgo(getContext(), dateValue);
        }
        if (mActionBar != null)
            mActionBar.setSubtitle(getText(R.string.last_update) + " " + lastUpdate);

        // Counts the groups of the current static adapter, which may be one the task installed
        // while this fragment was paused.
        setVisibilityEmptyList(mAdapter.getGroupCount());
        FragmentMelralor.updateLastUpdate(SearchClassroomModel.getInstance().getLastUpdate(key), activity);
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    public String getKey() {
        return key;
    }

    public static void setVisibilityEmptyList(int count){
        // The label is shown first and hidden only for a positive count, so a count of zero leaves
        // it visible.
        mEmptyList.setVisibility(View.VISIBLE);
        if (count > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    public static void updateLastUpdate() {
        return;
    }

    @Override
    public void onClassroomClicked(Building building, Plan plan, ClassRoom classroom) {
        Intent intent = new Intent(getContext(), SearchClassroomDetailActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("KEY_BUILDING", building);
        data.putSerializable("KEY_CLASS", classroom);
        data.putSerializable("KEY_PLAN", plan);
        intent.putExtra("com.melralor.losandes.classroom", data);
        startActivity(intent);
    }

    @Override
    public void onPlanClicked(Building building, Plan plan) {
        Intent intent = new Intent(getContext(), SearchClassroomDetailActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("KEY_BUILDING", building);
        data.putSerializable("KEY_PLAN", plan);
        intent.putExtra("com.melralor.losandes.classroom", data);
        startActivity(intent);
    }
}
