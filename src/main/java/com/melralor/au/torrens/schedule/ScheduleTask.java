/*
 * Fetches timetable data for either a course list or a weekly grid, turns the JSON reply into
 * ScheduleVO, DayVO and ModuleVO lists, stores them per key in the ScheduleModel singleton and
 * pushes them into the static views of ScheduleListFragment or ScheduleGridActivity. Callers set
 * the key, the force flag and, for a landscape grid, the progress dialog before executeTask, which
 * decides whether to start a request through the inherited callMashup. One of the three inherited
 * callbacks then handles the reply. A per-key refresh flag in ScheduleModel marks a request as
 * pending: it is set when a request starts and cleared by every callback, so a second call for the
 * same key waits instead of sending again.
 */
package com.melralor.au.torrens.schedule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.schedule.model.DayVO;
import com.melralor.au.torrens.schedule.model.ModuleVO;
import com.melralor.au.torrens.schedule.model.ScheduleModel;
import com.melralor.au.torrens.schedule.model.ScheduleVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTask extends MelralorTask {
    /**
     * Model key naming the schedule being fetched; it is compared with the static key of each
     * screen, so views are only touched when that screen shows this same schedule. It must be set
     * through setKey before executeTask runs.
     */
    private String key;
    /**
     * Recorded by executeTask so the callbacks and helpers can branch on it; the helpers also
     * accept "ACTION_GET_SCHEDULE_DASH", which executeTask and the response switch do not handle.
     */
    private String action;
    /**
     * forceRefresh skips the staleness check; forceToRefresh is the value executeTask returns
     * after it has tried a request.
     */
    private boolean forceRefresh , forceToRefresh = false;
    /**
     * Used only for the landscape grid instead of the swipe spinner; it is supplied by
     * setmProgressDialog.
     */
    private ProgressDialog mProgressDialog;

    public ScheduleTask(Context context) {
        super(context);
    }

    /**
     * Returns false on every path except the one that attempts a request, which returns
     * forceToRefresh. Model lookups use the key field, while the request itself is sent with the
     * key argument.
     */
    @Override
    public boolean executeTask(String action, String key, HashMap<String, Object> data) {
        this.action = action;
        // The inherited showError flag mirrors forceRefresh, so it follows whether the user forced
        // this refresh.
        this.showError = this.forceRefresh;
        switch (action) {
            case "ACTION_GET_SCHEDULE_COURSE":
                Date lastRefreshForCourse = ScheduleModel.getInstance().getLastUpdate(this.key);
                // True means an earlier request for this key is still pending. The spinner is kept
                // on and no second call is made, which stops repeated taps from stacking requests.
                if (ScheduleModel.getInstance().getLastRefresh(this.key)) {
                    this.showSwipeRefresh(true);
                    return false;
                } else if (this.isTimeToRefresh(lastRefreshForCourse) || this.forceRefresh) {
                    // Only a request that callMashup reports as started sets the pending flag. If
                    // it sets nothing, the spinner is switched off at once, since no callback will
                    // ever clear it.
                    if(this.callMashup(key, data)){
                        this.showSwipeRefresh(true);
                        this.updateIsRefresh(true);
                    }else{
                        this.showSwipeRefresh(false);
                    }
                    return this.forceToRefresh;
                }
                break;
            case "ACTION_GET_SCHEDULE_GRID":

                // The rotation is read from static state on ScheduleGridActivity. Portrait uses
                // the same pending and staleness logic as the course case.
                if(ScheduleGridActivity.rotation == Configuration.ORIENTATION_PORTRAIT){
                    Date lastRefresh = ScheduleModel.getInstance().getLastUpdate(this.key);
                    if (ScheduleModel.getInstance().getLastRefresh(this.key)) {
                        this.showSwipeRefresh(true);
                        return false;
                    } else if (this.isTimeToRefresh(lastRefresh) || this.forceRefresh) {
                        if(this.callMashup(key, data)){
                            this.showSwipeRefresh(true);
                            this.updateIsRefresh(true);
                        }else{
                            this.showSwipeRefresh(false);
                        }
                        return this.forceToRefresh;
                    }
                }else{
                    // Landscape fetches only on a forced refresh, with no pending or staleness
                    // check, and shows the dialog while the request runs.
                    if(this.forceRefresh){
                        if(this.callMashup(key, data)) {
                            this.mProgressDialog.show();
                        }else{
                            this.mProgressDialog.dismiss();
                        }
                    }
                }

                break;
        }
        return false;
    }

    /**
     * Calls super first, then parses the inherited response object by action. After the reply is
     * parsed, every branch clears the pending flag and saves the model, even when parsing fails.
     */
    @Override
    public void mashupFinishedWithResponse(final Object obj) throws MelralorException {
        super.mashupFinishedWithResponse(obj);

        JSONArray jsonArray = null;
        JSONArray jsonArrayDays = null;
        JSONArray jsonArrayModules = null;
        JSONObject response = null, detail;
        HashMap<String, Object> data = null;
        // The default "ERR" status means a reply without a readable status reaches the default
        // branch and shows the generic error toast.
        String status = "ERR";
        List<ScheduleVO> listAll = null, listSchedule = null;
        List<DayVO> listDays = null;
        List<ModuleVO> listModules = null;
        String currentWeek = null, nextWeek = null, previousWeek = null;


        if (this.response != null) {
            switch (action) {
                case "ACTION_GET_SCHEDULE_COURSE":
                    try {
                        // org.json's getJSONObject throws when this wrapper is missing. The catch
                        // below then skips the status switch but still runs the cleanup after it.
                        String key = "scheduleListResponse";
                        if (this.response != null) {
                            response = this.response.getJSONObject(key);
                        }
                        if (response != null) {
                            // For the course list, "detail" and "classes" are optional. Without
                            // them jsonArray stays null and getListSchedule returns an empty list.
                            if (response.has("detail")) {
                                detail = response.getJSONObject("detail");
                                if (detail.has("classes")) {
                                    jsonArray = detail.getJSONArray("classes");
                                }
                            }
                            status = response.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // The flat list is persisted as it is; the grouped list built from
                                // it is what the adapter shows.
                                listAll = this.getListSchedule(jsonArray);
                                this.persistData(listAll);
                                listSchedule = ScheduleModel.getInstance().getScheduleGroupedList(this.key, listAll);

                                // The adapter is only rebuilt when the list screen is visible and
                                // shows this key. Otherwise the fresh data waits in the model.
                                if (ScheduleListFragment.key.equals(this.key) && ScheduleListFragment.isVisible) {
                                    ScheduleListFragment.mAdapter.clear();
                                    for (ScheduleVO vo : listSchedule) {
                                        ScheduleListFragment.mAdapter.add(vo);
                                    }
                                    ScheduleListFragment.mAdapter.notifyDataSetChanged();
                                }
                                break;
                            case "NOK":
                                this.showToast(JsonParser.getString(response, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                this.showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This cleanup follows the try block, so it runs after OK, NOK, unknown status
                    // and JSONException alike. Clearing the pending flag is what lets the next
                    // executeTask for this key send again.
                    showSwipeRefresh(false);
                    ScheduleModel.getInstance().setLastRefresh(this.key, false);
                    ScheduleModel.getInstance().persistData();
                    this.updateLastUpdate();
                    break;
                case "ACTION_GET_SCHEDULE_GRID":
                    try {
                        String keyGrid = "scheduleResponse";
                        if (this.response != null) {
                            response = this.response.getJSONObject(keyGrid);
                        }
                        if (response != null) {
                            status = response.getString("status");
                            // Collects the three week strings so persistGridData can store them
                            // with the lists.
                            data = new HashMap<>();
                            // Unlike the course case, an OK grid requires "detail" and all three
                            // week strings. Any missing one throws and skips the status switch.
                            if ("OK".equals(status)) {
                                detail = response.getJSONObject("detail");
                                if (detail.has("classes")) {
                                    jsonArray = detail.getJSONArray("classes");
                                }
                                if (detail.has("days")) {
                                    jsonArrayDays = detail.getJSONArray("days");
                                }
                                if (detail.has("modules")) {
                                    jsonArrayModules = detail.getJSONArray("modules");
                                }
                                currentWeek = detail.getString("currentweek");
                                previousWeek = detail.getString("previousweek");
                                nextWeek = detail.getString("nextweek");
                                data.put("currentweek", currentWeek);
                                data.put("previousweek", previousWeek);
                                data.put("nextweek", nextWeek);
                            }
                        }

                        // For a grid status other than "OK", jsonArray and data stay unfilled, and
                        // only a toast follows.
                        switch (status) {
                            case "OK":
                                listAll = this.getListSchedule(jsonArray);
                                listSchedule = ScheduleModel.getInstance().getScheduleGroupedList(this.key, listAll);
                                // Days and modules give the grid's header row and time rows; a
                                // missing array yields an empty list.
                                listDays = this.getDayList(jsonArrayDays);
                                listModules = this.getModuleList(jsonArrayModules);
                                // The grid is saved before any view is touched, so a hidden screen
                                // can still read it later from the model.
                                this.persistGridData(listAll, listDays, listModules, data, this.key);
                                // The rotation chooses between the portrait list adapter and the
                                // landscape table built from days, modules and classes.
                                if (ScheduleGridActivity.key.equals(this.key) && ScheduleGridActivity.isVisible) {
                                    if(ScheduleGridActivity.rotation == Configuration.ORIENTATION_PORTRAIT){
                                        ScheduleGridActivity.mAdapter.clear();
                                        for (ScheduleVO vo : listSchedule) {
                                            ScheduleGridActivity.mAdapter.add(vo);
                                        }
                                        ScheduleGridActivity.mAdapter.notifyDataSetChanged();
                                        // An empty grouped list leaves the adapter empty, so the
                                        // empty-list text explains this to the user.
                                        if (listSchedule.size() <= 0) {
                                            ScheduleGridActivity.mEmptyList.setText("Please refresh to check for updates. If it stays blank the timetable isn't available yet, so please check again at the start of term.");
                                        }
                                    }else{
                                        // Both containers are emptied before building, so a second
                                        // reply does not add rows twice. Days are built before the
                                        // schedule cells that are placed against them.
                                        ScheduleGridActivity.linearLayoutContainerScheduleLand.removeAllViews();
                                        ScheduleGridActivity.mTableDay.removeAllViews();
                                        /*Timetable*/
                                        if (listAll.size() > 0) {
                                            ScheduleGridActivity.mEmptyText.setVisibility(View.GONE);
                                            ScheduleGridActivity.buildTableDays(listDays);
                                            ScheduleGridActivity.buildSchedule(listModules ,listAll, listDays);
                                        } else {
                                            ScheduleGridActivity.mEmptyText.setVisibility(View.VISIBLE);
                                            ScheduleGridActivity.mEmptyText.setText("Please refresh to check for updates. If it stays blank the timetable isn't available yet, so please check again at the start of term.");
                                        }
                                        // Previous and next week values are kept on the activity,
                                        // ready for week navigation.
                                        ScheduleGridActivity.mCurrentWeek.setText(currentWeek);
                                        ScheduleGridActivity.mPreviousWeekDate = previousWeek;
                                        ScheduleGridActivity.mNextWeekDate = nextWeek;

                                    }
                                }else if (ScheduleGridActivity.key.equals(this.key)){
                                    // When the grid screen is hidden but holds this key, its
                                    // static views are still refreshed in the same way as below.
                                    if(ScheduleGridActivity.rotation == Configuration.ORIENTATION_PORTRAIT){
                                        ScheduleGridActivity.mAdapter.clear();
                                        for (ScheduleVO vo : listSchedule) {
                                            ScheduleGridActivity.mAdapter.add(vo);
                                        }
                                        ScheduleGridActivity.mAdapter.notifyDataSetChanged();
                                    }else{
                                        ScheduleGridActivity.linearLayoutContainerScheduleLand.removeAllViews();
                                        ScheduleGridActivity.mTableDay.removeAllViews();
                                        /*Timetable*/
                                        if (listAll.size() > 0) {
                                            ScheduleGridActivity.mEmptyText.setVisibility(View.GONE);
                                            ScheduleGridActivity.buildTableDays(listDays);
                                            ScheduleGridActivity.buildSchedule(listModules ,listAll, listDays);
                                        } else {
                                            ScheduleGridActivity.mEmptyText.setVisibility(View.VISIBLE);
                                            ScheduleGridActivity.mEmptyText.setText("Please refresh to check for updates. If it stays blank the timetable isn't available yet, so please check again at the start of term.");
                                        }
                                        ScheduleGridActivity.mCurrentWeek.setText(currentWeek);
                                        ScheduleGridActivity.mPreviousWeekDate = previousWeek;
                                        ScheduleGridActivity.mNextWeekDate = nextWeek;
                                    }
                                }

                                break;
                            case "NOK":
                                this.showToast(JsonParser.getString(response, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                this.showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Teardown follows the rotation at reply time, not the rotation at the time of
                    // the request.
                    if(ScheduleGridActivity.rotation == Configuration.ORIENTATION_PORTRAIT){
                        showSwipeRefresh(false);
                    }else{
                        try{
                            // Any exception from dismiss is swallowed, so a dialog that is already
                            // closed or detached cannot break the cleanup below.
                            this.mProgressDialog.dismiss();
                        }catch(Exception e){

                        }
                    }
                    // Same cleanup as the course branch: clear the pending flag, save, then show
                    // the stored update time.
                    ScheduleModel.getInstance().setLastRefresh(this.key, false);
                    ScheduleModel.getInstance().persistData();
                    this.updateLastUpdate();
                    break;
            }

        }

    }

    /**
     * The error path clears the pending flag and saves, the same as a successful reply, so a retry
     * is allowed. Unlike the response path, it does not call updateLastUpdate.
     */
    @Override
    public void mashupFinishedWithError(Object obj) throws MelralorException {
        super.mashupFinishedWithError(obj);
        this.dismissProgressDialog();
        this.showSwipeRefresh(false);
        ScheduleModel.getInstance().setLastRefresh(this.key, false);
        ScheduleModel.getInstance().persistData();
    }

    /**
     * Handles network failure exactly like the error callback.
     */
    @Override
    public void mashupNetworkError(Object obj) throws MelralorException {
        super.mashupNetworkError(obj);
        this.dismissProgressDialog();
        this.showSwipeRefresh(false);
        ScheduleModel.getInstance().setLastRefresh(this.key, false);
        ScheduleModel.getInstance().persistData();
    }

    /**
     * Builds one ScheduleVO per array element, reading each field with a default: "" for most,
     * "false" for dueFlag. A null or empty array gives an empty list. For example, three elements
     * give three VOs, and updateVisibilityList(3) then hides or shows the empty view on the
     * current screen.
     */
    private List<ScheduleVO> getListSchedule(final JSONArray jsonArray) {
        List<ScheduleVO> list = new ArrayList<>();
        if (jsonArray != null) {
            if (jsonArray.length() > 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    ScheduleVO vo = new ScheduleVO();
                    JSONObject classes = null;
                    try {
                        classes = jsonArray.getJSONObject(j);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    vo.setStartTime(JsonParser.getString(classes, "timeStart", ""));
                    vo.setSubjectHours(JsonParser.getString(classes, "subjectHours", ""));
                    vo.setClassroom(JsonParser.getString(classes, "classroom", ""));
                    vo.setDay(JsonParser.getString(classes, "day", ""));
                    vo.setDate(JsonParser.getString(classes, "date", ""));
                    vo.setDayName(JsonParser.getString(classes, "dayName", ""));
                    vo.setEndTime(JsonParser.getString(classes, "timeEnd", ""));
                    vo.setClassroomType(JsonParser.getString(classes, "classroomType", ""));
                    vo.setCourseCode(JsonParser.getString(classes, "subjectCode", ""));
                    vo.setCourseName(JsonParser.getString(classes, "subjectName", ""));
                    vo.setProfessor(JsonParser.getString(classes, "professorName", ""));
                    vo.setCampus(JsonParser.getString(classes, "campus", ""));
                    vo.setRow(JsonParser.getString(classes, "row", ""));
                    vo.setColumn(JsonParser.getString(classes, "column", ""));
                    vo.setSectionId(JsonParser.getString(classes, "sectionId", ""));
                    vo.setCollege(JsonParser.getString(classes, "college", ""));
                    vo.setSpanModules(JsonParser.getString(classes, "modules", ""));
                    vo.setBackgroundColor(JsonParser.getString(classes, "backgroundColor", ""));
                    vo.setBorderColor(JsonParser.getString(classes, "borderColorAndroid", ""));
                    vo.setDueDate(JsonParser.getString(classes, "dueDate", ""));
                    vo.setDueFlag(JsonParser.getString(classes, "dueFlag", "false"));
                    // The multiple-item fields are set only when the key exists, so items without
                    // it keep the ScheduleVO defaults.
                    if(classes.has("multipleItem")){
                        vo.setMultipleItem(JsonParser.getBoolean(classes, "multipleItem", false));
                        vo.setMultipleItemPosition(JsonParser.getString(classes, "multipleItemPosition", ""));
                    }

                    vo.setNote(JsonParser.getString(classes, "note", ""));
                    // Every parsed item gets the same level, one below
                    // ScheduleConstants.TOTAL_GROUPED. The grouping in ScheduleModel then works on
                    // these items.
                    vo.setLevel(ScheduleConstants.TOTAL_GROUPED - 1);

                    vo.setCellId(JsonParser.getString(classes, "cellId", ""));

                    list.add(vo);
                }
            }
        }
        // Called on every parse, including an empty one, so the empty-list view follows each
        // reply.
        this.updateVisibilityList(list.size());
        return list;
    }


    /**
     * Maps each day element to its cellId and its "day" name, in array order. A null or empty
     * array gives an empty list.
     */
    private List<DayVO> getDayList(final JSONArray jsonArray) {
        List<DayVO> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int j = 0; j < jsonArray.length(); j++) {
                DayVO dayVO = new DayVO();
                JSONObject day = null;
                try {
                    day = jsonArray.getJSONObject(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dayVO.setCellId(JsonParser.getString(day, "cellId", ""));
                dayVO.setName(JsonParser.getString(day, "day", ""));

                list.add(dayVO);
            }
        }
        return list;
    }

    /**
     * Same approach as getDayList, but the name comes from the "module" field.
     */
    private List<ModuleVO> getModuleList(final JSONArray jsonArray) {
        List<ModuleVO> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int j = 0; j < jsonArray.length(); j++) {
                ModuleVO moduleVO = new ModuleVO();
                JSONObject day = null;
                try {
                    day = jsonArray.getJSONObject(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleVO.setCellId(JsonParser.getString(day, "cellId", ""));
                moduleVO.setName(JsonParser.getString(day, "module", ""));

                list.add(moduleVO);
            }
        }
        return list;
    }


    /**
     * Shows the stored update time of this key on the screen that matches the action, but only
     * when that screen is visible and holds this key.
     */
    private void updateLastUpdate() {
        if ("ACTION_GET_SCHEDULE_GRID".equals(this.action)) {
            if (ScheduleGridActivity.key.equals(this.key) && ScheduleGridActivity.isVisible) {
                FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(this.key), ScheduleGridActivity.activity);
            }

        } else if ("ACTION_GET_SCHEDULE_DASH".equals(this.action) || "ACTION_GET_SCHEDULE_COURSE".equals(this.action)) {
            if (ScheduleListFragment.key.equals(this.key) && ScheduleListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(this.key), ScheduleListFragment.activity);
            }
        }
    }

    /**
     * The grid branch checks only that the grid is visible and the action matches, not the key.
     * The list branch also requires a matching key.
     */
    private void updateVisibilityList(int total) {
        if (ScheduleGridActivity.isVisible && "ACTION_GET_SCHEDULE_GRID".equals(this.action)) {
            FragmentMelralor.setVisibilityEmptyList(ScheduleGridActivity.mEmptyList, total);
        } else if (("ACTION_GET_SCHEDULE_DASH".equals(this.action) || "ACTION_GET_SCHEDULE_COURSE".equals(this.action)) && ScheduleListFragment.key.equals(this.key) && ScheduleListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(ScheduleListFragment.mEmptyList, total);
        }
    }


    /**
     * The grid spinner exists only in portrait, so in landscape this does nothing. The list branch
     * also checks that its layout is not null.
     */
    private void showSwipeRefresh(final boolean value) {
        if ("ACTION_GET_SCHEDULE_GRID".equals(this.action)) {
            if(ScheduleGridActivity.rotation == Configuration.ORIENTATION_PORTRAIT){
                if (ScheduleGridActivity.key.equals(this.key) && ScheduleGridActivity.isVisible) {
                    ScheduleGridActivity.mSwipeRefreshLayout.setRefreshing(value);
                }
            }
        } else if ("ACTION_GET_SCHEDULE_DASH".equals(this.action) || "ACTION_GET_SCHEDULE_COURSE".equals(this.action)) {
            if (ScheduleListFragment.key.equals(this.key) && ScheduleListFragment.isVisible && ScheduleListFragment.mSwipeRefreshLayout != null) {
                ScheduleListFragment.mSwipeRefreshLayout.setRefreshing(value);
            }
        }
    }

    /**
     * Stores the flat list under this key, then saves the whole model.
     */
    private void persistData(final List<ScheduleVO> list) {
        ScheduleModel.getInstance().setScheduleList(this.key, list);
        ScheduleModel.getInstance().persistData();
    }

    /**
     * The key is passed twice into setScheduleGrid, and the model is saved right after.
     */
    private void persistGridData(List<ScheduleVO> list, List<DayVO> listDays,List<ModuleVO> listModules, HashMap<String, Object> data, String key) {
        ScheduleModel.getInstance().setScheduleGrid(key, list, listDays, listModules, data, key);
        ScheduleModel.getInstance().persistData();
    }


    /**
     * Only the grid action uses the dialog. A null dialog is skipped, and failures from dismiss
     * are ignored.
     */
    private void dismissProgressDialog() {
        if ("ACTION_GET_SCHEDULE_GRID".equals(this.action) && this.mProgressDialog != null) {
            try{
                this.mProgressDialog.dismiss();
            }catch(Exception e){

            }
        }
    }

    /**
     * Writes the pending flag that executeTask checks and the callbacks clear.
     */
    private void updateIsRefresh(final boolean refresh) {
        ScheduleModel.getInstance().setLastRefresh(this.key, refresh);
    }

    /**
     * Must be called before executeTask, since the model lookups and screen matching both read
     * this key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read by executeTask, so it must be set before that call.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Needed before a landscape grid executeTask, which calls show or dismiss on the dialog it is
     * given.
     */
    public void setmProgressDialog(ProgressDialog progressDialog ) {
        this.mProgressDialog = progressDialog;
    }
}
