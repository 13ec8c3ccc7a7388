/*
 * Builds the timetable list screen: it reads the model key, list type and optional course from its
 * arguments, then fills a ListView from the data the model has cached for that key. It also starts
 * a background ScheduleTask whose action depends on whether the list is the dashboard week or a
 * single course. Pulling down to refresh runs the same task with a forced refresh. Public statics
 * expose the latest instance's activity, adapter, empty-list label and refresh layout to other
 * classes, and onDestroyView clears them only while they still belong to this instance.
 */
package com.melralor.au.torrens.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.schedule.model.ScheduleModel;
import com.melralor.au.torrens.schedule.model.ScheduleVO;

import java.util.HashMap;
import java.util.List;

/**
 * The type Schedule list fragment.
 */
public class ScheduleListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Copied into the inherited screenName when the view is created.
     */
    private static final String SCREEN_NAME = "TIMETABLE LIST";

    /**
     * These statics are overwritten each time a fragment is created, so they hold the latest
     * instance's values until its view is destroyed.
     */
    public static ActionBar mActionBar;

    public static ScheduleActivity activity;
    public static ScheduleAdapter mAdapter;
    public static boolean isVisible;
    /**
     * Model key that selects both the cached list read here and the data the task loads.
     */
    public static String key;
    public static TextView mEmptyList;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    private static ScheduleConstants.TYPE type;
    private CourseVO courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        setSeparator();
        Bundle arguments = getArguments();
        if (arguments != null) {
            key = arguments.getString("com.melralor.key");
            // Arguments must supply key and type; if there are no arguments, the values left by an
            // earlier instance stay in place.
            type = (ScheduleConstants.TYPE) arguments.get("com.melralor.type");
			if (arguments.containsKey("course")) {
				courseSelected = (CourseVO) getArguments().get("course");
			}
        }

        // The cast requires the host to be a ScheduleActivity.
        activity = (ScheduleActivity) getActivity();

        activity.setTitle(getString(R.string.schedule_list_title));

        mSwipeRefreshLayout = view.findViewById(R.id.schedule_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);

        // Desplazamiento del indicador de refresco: 24dp
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0F, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.schedule_empty);
        justify(mEmptyList);

        // Shows whatever the model already holds for the key before the network task finishes.
        List<ScheduleVO> scheduleGroupedList = ScheduleModel.getInstance().getScheduleGroupedList(key, null);

        mAdapter = new ScheduleAdapter(getActivity(), scheduleGroupedList,courseSelected);
        setVisibilityEmptyList(mEmptyList, scheduleGroupedList.size());

        final ListView listView = view.findViewById(R.id.schedule_list);
        listView.setAdapter(mAdapter);
        listView.setTextFilterEnabled(false);

        isVisible = true;

        NotificationCore.markRead("sch", null, null);
        // false asks for a normal load rather than a forced refresh.
        executeTask(false);

        return view;
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh forces the task to reload.
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
		HashMap<String, Object> parameters = new HashMap<>();
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		// The same stored user id is sent under both userIdBB and userId; a missing language
		// becomes "".
		parameters.put("userIdBB", prefs.getString("userId", null));
		parameters.put("userId", prefs.getString("userId", null));
		parameters.put("roleId", prefs.getString("roleId", null));
		String lang_key = prefs.getString("lang", "");
        parameters.put("lang", lang_key);

        // Course fields are added only when a course was passed in the arguments.
        if(courseSelected != null) {
			parameters.put("courseIdBB",courseSelected.getCourseId());
			parameters.put("subjectName", courseSelected.getSubjectName());
			parameters.put("subjectCode",courseSelected.getSubjectCode());
		}

        return parameters;
    }

    private void setSeparator(){
    }

    private void executeTask(boolean cancel) {
        ScheduleTask scheduleTask = new ScheduleTask(getActivity());
        scheduleTask.setForceRefresh(cancel);
        scheduleTask.setKey(key);

        // Only the DASH type asks for the weekly dashboard; any other type, including null, loads
        // the list for a course.
        if (ScheduleConstants.TYPE.DASH == type) {
			scheduleTask.executeTask(
				"ACTION_GET_SCHEDULE_DASH",
				"scheduleGetWeeklyClient",
				getParameters()
			);

        } else {
			scheduleTask.executeTask("ACTION_GET_SCHEDULE_COURSE", "scheduleByCourseGetListClient", getParameters());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setSeparator();
        // Re-reads the last update time and item count from the model on every resume, so the
        // screen matches what is cached for the key after a pause.
        updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), activity);

        setVisibilityEmptyList(mEmptyList, ScheduleModel.getInstance().getSizeList(key));

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Other classes can read this public flag to tell whether the list is on screen.
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Only clear the statics while they still point at this fragment's views.
        if (getView() != null && getView().findViewById(R.id.schedule_empty) == mEmptyList) {
            // A newer instance that has already replaced the statics keeps its references. key,
            // type, isVisible and mActionBar are not reset here.
            activity = null;
            mAdapter = null;
            mEmptyList = null;
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }


}
