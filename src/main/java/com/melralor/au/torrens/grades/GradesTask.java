/*
 * Fetches one course's grades from the server and keeps GradesModel and the open grades screen in
 * step with the result. executeTask reads the model's last-update date and refreshing flag and,
 * with the forceRefresh setting, decides whether to start a call through callMashup. One of the
 * three mashup callbacks then handles the outcome. The error callbacks and a non-null response,
 * even one that fails JSON parsing, clear the refreshing flag and persist the model, so a later
 * task can start a new call. setKey and setForceRefresh must be called before executeTask, because
 * the key picks the model entry and is matched against the screen. Screen updates go through
 * GradesListFragment's static fields and happen only while that fragment is visible with the same
 * key.
 */
package com.melralor.au.torrens.grades;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.grades.model.GradesModel;
import com.melralor.au.torrens.grades.model.GradesVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradesTask extends MelralorTask {
    /**
     * action to do.
     */
    private String action;

    /**
     * The module key.
     */
    private String key;

    /**
     * If it should be forced to call the server.
     */
    private boolean forceRefresh;

    /**
     * Constructor
     *
     * @param context from the request.
     */
    public GradesTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String operationName, HashMap<String, Object> parameters) {
        // The action is stored because the callbacks receive only the result and use it to know
        // which request they are answering.
        this.action = action;
        showError = true;
        switch (action) {
            case "ACTION_GET_GRADES":
                Date lastUpdate = GradesModel.getInstance().getLastUpdate(key);
                boolean mToRefresh = GradesModel.getInstance().getLastRefresh(key);
                // A call for this key is still in flight, so no second call is made; the spinner
                // is only switched back on.
                if (mToRefresh) {
                    // a refresh is already running, only show the indicator
                    showSwipeRefresh(true);
                } else {
                    // A pull-to-refresh passes forceRefresh true and skips the age check, while
                    // the first open of the screen passes false, so cached grades are reused until
                    // isTimeToRefresh says they are stale.
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        // The in-flight flag and spinner are set only if callMashup reports the
                        // call started; otherwise the spinner is turned off so a pull gesture does
                        // not leave it spinning.
                        if (super.callMashup(operationName, parameters)) {
                            showSwipeRefresh(true);
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }

                break;
            default:
                break;
        }
        // Returns false whichever branch ran.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        if (response != null) {
            switch (action) {
                case "ACTION_GET_GRADES":
                    try {
                        // getJSONObject and getString throw JSONException when the wrapper or its
                        // status is missing; the catch below swallows it and the cleanup after it
                        // still runs.
                        JSONObject object = response.getJSONObject("gradeListByCourseResponse");

                        String status = object.getString("status");
                        JSONArray auxArray = null;

                        if (object != null && object.has("list"))
                            auxArray = object.getJSONArray("list");

                        // Only OK replaces the stored list. NOK shows the server's message, or the
                        // default error text if it has none, and any other status shows the
                        // default error while keeping the cached grades.
                        switch (status) {
                            case "OK":
                                List<GradesVO> gradesList = getListGrades(auxArray);
                                persistData(gradesList);
                                // The adapter is refilled only when the visible fragment shows
                                // this same key, so a task that finishes after the user left or
                                // switched course only updates the model.
                                if (GradesListFragment.key != null && GradesListFragment.key.equals(key) &&
                                        GradesListFragment.isVisible) {
                                    // Update Adapter
                                    GradesListFragment.mAdapter.clear();

                                    for (GradesVO grade : gradesList) {
                                        GradesListFragment.mAdapter.add(grade);
                                    }
                                    GradesListFragment.mAdapter.notifyDataSetChanged();

                                }
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(object,
                                        "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    // Clearing the flag and persisting lets the next executeTask for this key
                    // start a new call instead of only showing the spinner.
                    GradesModel.getInstance().setLastRefresh(key, false);
                    GradesModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        showSwipeRefresh(false);
        if ("ACTION_GET_GRADES".equals(action)) {
            // Resets the in-flight flag so a failed call does not block later refreshes.
            GradesModel.getInstance().setLastRefresh(key, false);
            GradesModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        showSwipeRefresh(false);
        if ("ACTION_GET_GRADES".equals(action)) {
            // Same reset as the error path, for a failed connection.
            GradesModel.getInstance().setLastRefresh(key, false);
            GradesModel.getInstance().persistData();
        }
    }

    /**
     * Get the list of grades from a course.
     *
     * @param gradesResponse the web services response.
     * @return List.
     */
    private List<GradesVO> getListGrades(JSONArray gradesResponse) {
        // An absent list gives a null array and so an empty result, which still replaces the
        // stored grades and shows the empty-list text.
        List<GradesVO> gradesList = new ArrayList<>();
        if (gradesResponse != null) {
            for (int i = 0; i < gradesResponse.length(); i++) {
                GradesVO gradesListItem = new GradesVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = gradesResponse.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Missing fields default to empty strings, except grade, which falls back to "-".
                gradesListItem.setGrade(JsonParser.getString(jsonObject, "grade", "-"));
                gradesListItem.setGradeName(JsonParser.getString(jsonObject, "gradeName", ""));
                gradesListItem.setCourseId(JsonParser.getString(jsonObject, "courseId", ""));
                gradesListItem.setTextColor(JsonParser.getString(jsonObject, "gradeColor", ""));
                gradesListItem.setCellId(JsonParser.getString(jsonObject, "cellId", ""));
                gradesListItem.setGradeTotal(JsonParser.getString(jsonObject, "total", ""));
                gradesList.add(gradesListItem);
            }
        }
        // The empty-list label is updated here, during parsing, before the adapter is refilled.
        updateVisibilityListGrades(gradesList.size());
        return gradesList;
    }

    /**
     * Show/hide the empty list
     *
     * @param gradesList number of item in the list
     */
    private void updateVisibilityListGrades(int gradesList) {
        if (GradesListFragment.key != null && GradesListFragment.key.equals(key) &&
                GradesListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(GradesListFragment.mEmptyList, gradesList);
        }
    }

    /**
     * Set the enabled or disabled swipe refresh.
     *
     * @param refresh if it is enabled or not.
     */
    private void showSwipeRefresh(boolean refresh) {
        // The spinner belongs to the grades screen, so it is toggled only for the grades action
        // and only while that screen is visible for this key and its layout is still attached.
        if ("ACTION_GET_GRADES".equals(action) &&
                GradesListFragment.key != null && GradesListFragment.key.equals(key) &&
                GradesListFragment.isVisible && GradesListFragment.mSwipeRefreshLayout != null) {
            GradesListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
        }
    }

    /**
     * Persist data.
     *
     * @param gradesList the grades to store in the model
     */
    private void persistData(List<GradesVO> gradesList) {
        // Replaces the cached list for this key and then writes the whole model out.
        GradesModel.getInstance().setGradesList(key, gradesList);
        GradesModel.getInstance().persistData();
    }

    /**
     * Set model is already refreshing
     * @param refresh if it is enabled or not.
     */
    private void updateIsRefresh(boolean refresh) {
        GradesModel.getInstance().setLastRefresh(key, refresh);
    }

    /**
     * Update the last update time.
     */
    private void updateLastUpdate() {
        // The last-update label is refreshed only on the matching visible screen, using the
        // activity reference the fragment stored.
        if (GradesListFragment.key != null && GradesListFragment.key.equals(key) &&
                GradesListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(GradesModel.getInstance().getLastUpdate(key),
                    GradesListFragment.activity);
        }
    }

    /**
     * Must be called before executeTask; the key selects the model entry and is compared with
     * GradesListFragment.key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
