/*
 * Fetches the classroom list for one key through the base task's callMashup request and feeds the
 * result into SearchClassroomModel and the list fragment's static views. executeTask decides
 * whether to send the request. If the model already marks one in flight, it only shows the
 * spinner; otherwise the request goes out when the cached data is due or the caller forces it. A
 * per-key refresh flag in the model is set when a request starts, then cleared and saved when a
 * response, error or network error comes back. On success, parse groups the JSON rows into
 * buildings, which are saved and installed as a new adapter and filter.
 */
package com.melralor.au.torrens.searchclassroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.searchclassroom.filter.FilterClassroom;
import com.melralor.au.torrens.searchclassroom.filter.FilterLevel;
import com.melralor.au.torrens.searchclassroom.model.Building;
import com.melralor.au.torrens.searchclassroom.model.ClassRoom;
import com.melralor.au.torrens.searchclassroom.model.Plan;
import com.melralor.au.torrens.searchclassroom.model.SearchClassroomModel;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchClassroomTask extends MelralorTask implements PlanClickListener, ClassroomClickedListener {

    private String action;
    private boolean forceRefresh;
    private SearchClassroomListFragment searchClassroomListFragment;
    private String key;

    public SearchClassroomTask(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public boolean executeTask(String action, String methodName, HashMap<String, Object> inParameterMap) {
        this.action = action;
        // showError follows forceRefresh, so a pull-to-refresh sets it and an automatic load
        // clears it.
        this.showError = this.forceRefresh;
        switch (action) {
            case "GET_CLASSROOM":
                // Holds the key's last update time from the model, which isTimeToRefresh compares
                // against.
                Date today = SearchClassroomModel.getInstance().getLastUpdate(key);
                // A flag still set from an earlier request for this key means a fetch is under
                // way, so only the spinner is shown and no second request goes out.
                if (SearchClassroomModel.getInstance().getLastRefresh(key))
                    showSwipeRefresh(true);
                else if (this.isTimeToRefresh(today) || forceRefresh) {
                    // The refresh flag is set only when callMashup reports that the request
                    // started; otherwise the spinner is turned off and nothing is stored.
                    if (this.callMashup(methodName, inParameterMap)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else
                        showSwipeRefresh(false);
                }
                break;
        }

        // Returns false whichever branch ran.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        // On this path the spinner is stopped and the refresh flag is cleared and saved.
        if (response == null) {
            if ("GET_CLASSROOM".equals(action)) {
                showSwipeRefresh(false);
                SearchClassroomModel.getInstance().setLastRefresh(key, false);
                SearchClassroomModel.getInstance().persistData();
            }
            return;
        }

        switch (action) {
            case "GET_CLASSROOM":
                try {
                    // Status starts as ERR, so a missing response object falls to the default
                    // branch and its generic error toast.
                    String status = "ERR";
                    JSONObject jsonResponse = response.getJSONObject("classroomListResponse");
                    JSONArray list = null;
                    if (jsonResponse != null) {
                        list = jsonResponse.getJSONArray("list");
                        status = jsonResponse.getString("status");
                    }
                    switch (status) {
                        case "OK":
                            List<Building> buildings = this.parse(list);
                            persistData(buildings);
                            updateVisibilityList(buildings.size());
                            // The new adapter is wired to this task's own click handlers, which
                            // start the detail activity from the task's context instead of the
                            // fragment.
                            SearchClassroomListFragment.mAdapter= new BuildingLevelAdapter(buildings,context, false);
                            SearchClassroomListFragment.mAdapter.setPlanClickListener(this::onPlanClicked);
                            SearchClassroomListFragment.mAdapter.setClassroomClickedListener(this::onClassroomClicked);
                            SearchClassroomListFragment.expandableListView.setAdapter(SearchClassroomListFragment.mAdapter);
                            // The search filters the list just loaded.
                            SearchClassroomListFragment.filter = new FilterClassroom(FilterLevel.CLASSROOM, buildings);
                            break;
                        case "NOK":
                            // Shows the server's message, or the default error text when the
                            // message field is missing.
                            showToast(JsonParser.getString(jsonResponse, "message", getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(this.getContext().getString(R.string.defaultError));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the status switch and after a caught JSONException, so every reply
                // that reaches here stops the spinner, clears the refresh flag and saves the
                // model.
                showSwipeRefresh(false);
                SearchClassroomModel.getInstance().setLastRefresh(key, false);
                SearchClassroomModel.getInstance().persistData();
                updateLastUpdate();
        }

    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        if ("GET_CLASSROOM".equals(action)) {
            showSwipeRefresh(false);
            SearchClassroomModel.getInstance().setLastRefresh(key, false);
            SearchClassroomModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        if ("GET_CLASSROOM".equals(action)) {
            showSwipeRefresh(false);
            SearchClassroomModel.getInstance().setLastRefresh(key, false);
            SearchClassroomModel.getInstance().persistData();
        }
    }

    private void persistData(List<Building> list) {
        SearchClassroomModel.getInstance().setSearchClasroomList(key, list);
        SearchClassroomModel.getInstance().persistData();
    }

    private void updateLastUpdate() {
        // The fragment's key is static, so this compares against the key of the most recently
        // created list fragment. The UI is touched only when that key matches this task's key and
        // the fragment is visible.
        if (getSearchClassroomListFragment().getKey().equals(key) && SearchClassroomListFragment.isVisible)
            FragmentMelralor.updateLastUpdate(SearchClassroomModel.getInstance().getLastUpdate(key), SearchClassroomListFragment.activity);
    }

    private void updateVisibilityList(int count){
        // Same guard as updateLastUpdate, so a reply for another key or a paused fragment leaves
        // the empty label alone.
        if (getSearchClassroomListFragment().getKey().equals(key) && SearchClassroomListFragment.isVisible)
            SearchClassroomListFragment.setVisibilityEmptyList(count);
    }

    private void updateIsRefresh(boolean isRefresh) {
        SearchClassroomModel.getInstance().setLastRefresh(key, isRefresh);
    }

    private void showSwipeRefresh(boolean isRefresh) {
        // Goes through the fragment's static layout, so it affects whichever list fragment was
        // created last.
        SearchClassroomListFragment.mSwipeRefreshLayout.setRefreshing(isRefresh);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public SearchClassroomListFragment getSearchClassroomListFragment() {
        return searchClassroomListFragment;
    }

    public void setSearchClassroomListFragment(SearchClassroomListFragment searchClassroomListFragment) {
        this.searchClassroomListFragment = searchClassroomListFragment;
    }

    /**
     * Each JSON row describes one classroom together with its plan and building. Rows without
     * buildingCode are skipped, and missing text fields become "-". Rows are grouped by building
     * code, compared case-insensitively in a linear scan: rows with codes "B1", "b1" and "C2" give
     * two buildings, and the second row is passed to addChildren of the "B1" building. A
     * JSONException ends the loop and returns the buildings parsed so far.
     */
    public static List<Building> parse(JSONArray jsonArray) {
        List<Building> buildings = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("buildingCode")) {
                    final String buildingCode = JsonParser.getString(jsonObject, "buildingCode", "-");
                    final String buildingName = JsonParser.getString(jsonObject, "buildingName", "-");
                    final String buildingPlanName = JsonParser.getString(jsonObject, "buildingPlanName", "-");
                    final String buildingPlanImage = JsonParser.getString(jsonObject, "buildingPlanImage", "-");
                    final String classroomImage = JsonParser.getString(jsonObject, "classroomImage", "-");
                    final String classroomName = JsonParser.getString(jsonObject, "classroomName", "-");
                    ClassRoom classRoom = new ClassRoom(classroomImage, classroomName);
                    List<ClassRoom> classRoomList = new ArrayList<>();
                    classRoomList.add(classRoom);
                    // Each row gets its own one-classroom plan and one-plan building; that
                    // building is dropped when a building with its code already exists.
                    Plan plan = new Plan(buildingPlanName, buildingPlanImage, classRoomList);
                    List<Plan> plans = new ArrayList<>();
                    plans.add(plan);
                    Building building = new Building(buildingName, buildingCode, plans);
                    boolean isInThelist = false;
                    Building buildToUpdate = null;
                    for (Building item : buildings) {
                        if (item.getBuildingCode().equalsIgnoreCase(buildingCode)) {
                            isInThelist = true;
                            buildToUpdate = item;
                            break;
                        }
                    }
                    if (isInThelist) {
                        buildToUpdate.addChildren(plan, classRoom);
                    } else {
                        buildings.add(building);
                    }

                }
            }
        } catch (JSONException ex) {
            System.out.println("Error");
        }
        return buildings;
    }

    @Override
    public void onClassroomClicked(Building building, Plan plan, ClassRoom classroom) {
        Intent intent = new Intent(this.context, SearchClassroomDetailActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("KEY_BUILDING", building);
        data.putSerializable("KEY_CLASS", classroom);
        data.putSerializable("KEY_PLAN", plan);
        intent.putExtra("com.melralor.losandes.classroom", data);
        this.context.startActivity(intent);
    }

    @Override
    public void onPlanClicked(Building building, Plan plan) {
        Intent intent = new Intent(this.context, SearchClassroomDetailActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("KEY_BUILDING", building);
        data.putSerializable("KEY_PLAN", plan);
        intent.putExtra("com.melralor.losandes.classroom", data);
        this.context.startActivity(intent);
    }
}
