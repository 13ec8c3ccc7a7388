/*
 * Runs the grades request and applies its result to the model and, when that screen is visible, to
 * the fragment. executeTask decides whether to call the server and marks the refresh as running.
 * mashupFinishedWithResponse parses output.list into subject items and stores the flat list in the
 * model singleton. It then regroups the items and, for the displayed key, refills the fragment's
 * static adapter. The response, error and network-error callbacks all clear the running flag and
 * persist the model. Call setKey and setForceRefresh before executeTask, because both are read
 * inside it.
 */
package com.melralor.au.torrens.historicalacademic;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.GroupedListCreator;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.historicalacademic.model.HistoricalAcademiVO;
import com.melralor.au.torrens.historicalacademic.model.HistoricalAcademicConstants;
import com.melralor.au.torrens.historicalacademic.model.HistoricalAcademicModel;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalAcademicTask extends MelralorTask {
    private String action;
    private String key;
    private boolean forceRefresh;
    public HistoricalAcademicTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String mashup, HashMap<String, Object> parameters) {
        this.action = action;
        showError = true;
        switch (action) {
            case "ACTION_GET_HISTORICAL_ACADEMIC":
                Date currentTime = HistoricalAcademicModel.getInstance().getLastUpdate(key);
                Boolean isRefresh = HistoricalAcademicModel.getInstance().getLastRefresh(key);
                // A refresh already flagged for this key is still pending, so no second call is
                // made; only the spinner is shown.
                if(isRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(currentTime) || forceRefresh ) {
                    // The running flag is set only when the call was actually issued. If issuing
                    // fails, the spinner is hidden and the flag stays as it was.
                    if(callMashup(mashup, parameters)){
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
        }
        return false;
    }
    @SuppressWarnings("unchecked")
    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);
        // Work happens only when the superclass left a parsed response object in this.response.
        if(this.response != null){
            JSONObject jsonResponse;
            JSONArray array = null;
            switch (action) {
                case "ACTION_GET_HISTORICAL_ACADEMIC":
                    try {
                        jsonResponse = this.response.getJSONObject("output");
                        String status = jsonResponse.getString("status");
                        // "list" is optional. Without it, array stays null, getListGrades returns
                        // an empty list, and an OK status stores that empty list.
                        if(jsonResponse != null && jsonResponse.has("list")) {
                            array = jsonResponse.getJSONArray("list");
                        }
                        // "OK" stores and shows the results. "NOK" shows the server's message, or
                        // the default error when there is none. Any other status shows the default
                        // error.
                        switch (status) {
                            case "OK": {
                                List<HistoricalAcademiVO> results = getListGrades(array);
                                // The model keeps the flat results, while the adapter receives the
                                // grouped form built from them.
                                List <?> itens = GroupedListCreator.getGroupedList(results, HistoricalAcademicConstants.METHOD_TO_GROUP);
                                persistData(results);
                                // When another key is shown or the screen is paused, the data goes
                                // only to the model and is picked up the next time the fragment
                                // builds its view.
                                if(HistoricalAcademicFragment.key.equals(key) && HistoricalAcademicFragment.isVisible) {
                                    HistoricalAcademicFragment.mAdapter.clear();
                                    for (HistoricalAcademiVO r : (List<HistoricalAcademiVO>)itens) {
                                        HistoricalAcademicFragment.mAdapter.add(r);
                                    }
                                    HistoricalAcademicFragment.mAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                            case "NOK": {
                                String message = JsonParser.getString(jsonResponse, "message", getContext().getString(R.string.defaultError));
                                showToast(message);
                                break;
                            }
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // These steps run after every status and after a JSON error. They hide the
                    // spinner and clear the running flag so that a later executeTask can call
                    // again.
                    showSwipeRefresh(false);
                    HistoricalAcademicModel.getInstance().setLastRefresh(key, false);
                    HistoricalAcademicModel.getInstance().persistData();
                    // Refreshes the fragment's last-update label from the model, but only when the
                    // same key is visible.
                    updateLastUpdate();
                    break;
            }
        }
    }
    /**
     * The error path still hides the spinner and clears and saves the running flag, so later
     * requests are not blocked.
     */
    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        showSwipeRefresh(false);
        if("ACTION_GET_HISTORICAL_ACADEMIC".equals(action)) {
            HistoricalAcademicModel.getInstance().setLastRefresh(key, false);
            HistoricalAcademicModel.getInstance().persistData();
        }
    }
    /**
     * A network failure is handled like a server error: the spinner is hidden and the running flag
     * is cleared and saved.
     */
    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        showSwipeRefresh(false);
        if("ACTION_GET_HISTORICAL_ACADEMIC".equals(action)) {
            HistoricalAcademicModel.getInstance().setLastRefresh(key, false);
            HistoricalAcademicModel.getInstance().persistData();
        }
    }
    /**
     * Each array element becomes one subject item, with "-" for any missing field. Its level is
     * one below TOTAL_GROUPED, and the adapter renders any non-zero level as a subject row.
     */
    private List<HistoricalAcademiVO> getListGrades(JSONArray array) {
        List<HistoricalAcademiVO> items = new ArrayList();
        HistoricalAcademiVO grade;
        JSONObject obj;
        List<HistoricalAcademiVO> itemCourses = new ArrayList<>();
        if(array != null) {
            for (int i = 0; i < array.length(); ++i) {
                grade = new HistoricalAcademiVO();
                obj = null;
                try {
                    obj = array.getJSONObject(i  );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                grade.setDateAttained(JsonParser.getString(obj, "dateAttained", "-"));
                grade.setGradeDescription(JsonParser.getString(obj, "gradeDescription", "-"));
                grade.setMarkValue(JsonParser.getString(obj, "markValue", "-"));
                grade.setSubjectCode(JsonParser.getString(obj, "subjectCode", "-"));
                grade.setSubjectName(JsonParser.getString(obj, "subjectName", "-"));
                grade.setCourseName(JsonParser.getString(obj, "courseName", "-"));
                grade.setLevel(HistoricalAcademicConstants.TOTAL_GROUPED - 1);
                items.add(grade);
            }
        }
        // The item count drives the empty-list message; for example, zero items makes it visible
        // on the matching screen.
        updateVisibilityListGrades(items.size());
        return items;
    }
    private void updateVisibilityListGrades(int size) {
        if (HistoricalAcademicFragment.key.equals(key) && HistoricalAcademicFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(HistoricalAcademicFragment.mEmptyList, size);
        }
    }
    /**
     * The spinner is changed only for this action, and only when the fragment shows the same key,
     * is visible and has a layout.
     */
    private void showSwipeRefresh(boolean show) {
        if("ACTION_GET_HISTORICAL_ACADEMIC".equals(action) && HistoricalAcademicFragment.key.equals(key) && HistoricalAcademicFragment.isVisible && HistoricalAcademicFragment.mSwipeRefreshLayout != null)
            HistoricalAcademicFragment.mSwipeRefreshLayout.setRefreshing(show);
    }
    /**
     * Stores the flat list under this task's key and writes the model out.
     */
    private void persistData(List<HistoricalAcademiVO> results) {
        HistoricalAcademicModel.getInstance().setGradesList(key, results);
        HistoricalAcademicModel.getInstance().persistData();
    }
    public void setKey(String key) {
        this.key = key;
    }
    public void setForceRefresh(boolean forceRefresh){
        this.forceRefresh = forceRefresh;
    }
    /**
     * Records in the model whether a refresh for this key is running; executeTask reads this flag
     * to avoid duplicate calls.
     */
    private void updateIsRefresh(boolean isRefresh) {
        HistoricalAcademicModel.getInstance().setLastRefresh(key,isRefresh);
    }
    private void updateLastUpdate() {
        if(HistoricalAcademicFragment.key.equals(key) && HistoricalAcademicFragment.isVisible) FragmentMelralor.updateLastUpdate(HistoricalAcademicModel.getInstance().getLastUpdate(key), HistoricalAcademicFragment.activity);
    }
}
