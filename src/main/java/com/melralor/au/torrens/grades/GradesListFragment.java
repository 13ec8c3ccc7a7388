package com.melralor.au.torrens.grades;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.appcore.utils.TypefaceSpanCustom;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.grades.model.GradesAdapter;
import com.melralor.au.torrens.grades.model.GradesModel;
import com.melralor.au.torrens.grades.model.GradesVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen to show the list of marks from a specific course.
 */
public class GradesListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Name of this screen.
	 */
	private static final String SCREEN_NAME = "MARKS LIST";

	/**
	 * Adapter of the grades list.
	 */
	public static GradesAdapter mAdapter;

	/**
	 * SwipeLayout to refresh the grades list.
	 */
	public static SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * TextView of legend one.
	 */
	private TextView mLegendOne;

	/**
	 * TextView of legend two.
	 */
	private TextView mLegendTwo;

	/**
	 * TextView of the empty list.
	 */
	public static TextView mEmptyList;

	/**
	 * If the fragment is visible for the user.
	 */
	public static boolean isVisible;

	/**
	 * The module key.
	 */
	public static String key;

	/**
	 * activity context reference.
	 */
	public static GradesActivity activity;

	/**
	 * The course selected by the user to show its marks.
	 */
	private CourseVO courseSelected;

	/**
	 * Sets the static key, activity, mAdapter, mSwipeRefreshLayout and mEmptyList. GradesTask
	 * writes into these when a response arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.grades_list_view_normal_p_style1, container, false);
		rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName = SCREEN_NAME;

		activity = (GradesActivity) getActivity();
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			HashMap<String, Object> contentMap = (HashMap<String, Object>) bundle.getSerializable(
					"com.melralor.content");
			// key must be set before executeTask and the model reads below, since the task and the
			// model are keyed by it.
			key = (String) contentMap.get("com.melralor.key");
			courseSelected = (CourseVO) contentMap.get("course");
		}

		activity.setTitle(getString(R.string.grades_list_title_text_view));

		TextView textCourseName = (TextView) rootView.findViewById(R.id.grades_course_name_text_view);
		TextView textCourseCode = (TextView) rootView.findViewById(R.id.grades_course_code_text_view);

		if (courseSelected != null) {
			if (courseSelected.getCourseName() != null) {
				// Subject names over 100 characters are cut to the first 100 plus "...". A
				// 120-character name shows as 103 characters.
				if (courseSelected.getSubjectName() != null && courseSelected.getSubjectName().length() > 100)
					textCourseName.setText(courseSelected.getSubjectName().
							substring(0, 100) + "...");
				else
					textCourseName.setText(courseSelected.getSubjectName());
			}
			textCourseCode.setText(courseSelected.getCourseId());

			//Mark as read the marks notifications for the selected course.
			NotificationCore.markRead("grd", null, courseSelected.getCourseId());

			// Not forced: GradesTask calls the server only when no refresh is marked running and
			// its time check passes. This runs before mSwipeRefreshLayout is assigned, and
			// GradesTask checks that layout for null.
			executeTask(false, courseSelected);
		}

		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.grades_container, this);

		mEmptyList = (TextView) rootView.findViewById(R.id.grades_empty_list_textview);
		justify(mEmptyList);
		// Using an adapter to populate the ListView
		List<GradesVO> gradesList = GradesModel.getInstance().getGradesList(key);
		mAdapter = new GradesAdapter(getActivity(), gradesList);

		ListView mListView = (ListView) rootView.findViewById(R.id.grades_list_listview);
		mListView.setAdapter(mAdapter);
		setHasOptionsMenu(true);
		// While isVisible is true, GradesTask pushes results into this fragment's static views.
		isVisible = true;
		return rootView;
	}

	@Override
	public void onRefresh() {
		// A swipe skips the time check, but no call starts while a refresh is marked running.
		executeTask(true, courseSelected);
	}

	/**
	 * Get the required parameters to call the web service.
	 *
	 * @param courseSelected the course selected
	 * @return HashMap.
	 */
	private HashMap<String, Object> getParameters(CourseVO courseSelected) {
		HashMap<String, Object> parameters = new HashMap<>();
		SharedPreferences sharedPreferences = getActivity().
				getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		parameters.put("userIdBB", sharedPreferences.getString("userIdBB", ""));
		// studentId takes the same stored value as userIdBB. Both are "" when nothing is stored.
		parameters.put("studentId", sharedPreferences.getString("userIdBB", ""));
		parameters.put("lang", sharedPreferences.getString("lang", "en"));
		// courseSelected must not be null here.
		parameters.put("courseNC", courseSelected.getCourseIdLMS());

		return parameters;
	}

	/**
	 * Call the grades task to get the grades list from a course.
	 *
	 * @param forceCall      if it should be forced to call the server
	 * @param courseSelected the course selected.
	 */
	private void executeTask(boolean forceCall, CourseVO courseSelected) {
		GradesTask mTask = new GradesTask(getActivity());
		mTask.setForceRefresh(forceCall);
		mTask.setKey(key);
		mTask.executeTask("ACTION_GET_GRADES", "gradesGetGradesByCourse", getParameters(courseSelected));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the model so the last-update label and the empty-list text reflect changes made
		// while paused.
		FragmentMelralor.updateLastUpdate(GradesModel.getInstance().getLastUpdate(key), activity);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, GradesModel.getInstance().getGradesList(key).size());
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// With isVisible false, GradesTask stops touching the static views.
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drop the static references to this fragment's views and activity, unless a newer
		// instance has already replaced them.
		if (getView() != null && mEmptyList == getView().findViewById(R.id.grades_empty_list_textview)) {
			mAdapter = null;
			mSwipeRefreshLayout = null;
			mEmptyList = null;
			activity = null;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops items added earlier by the activity or other fragments, so only
		// menu_marks is shown.
		menu.clear();
		inflater.inflate(R.menu.menu_marks, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			if (menuItem.getItemId() == R.id.menu_guide_more) {
				SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
				int menuItemTextLength = s.length();
				s.setSpan(new UnderlineSpan(), 0, menuItemTextLength, 0);
				s.setSpan(new RelativeSizeSpan(0.8f), 0, menuItemTextLength, 0);
				// Both span ends are inclusive and the span covers the whole title.
				s.setSpan(new TypefaceSpanCustom(getContext(), "Montserrat-Medium.ttf",
						getResources().getColor(R.color.white)), 0, s.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);

				menuItem.setTitle(s);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_guide_more:
				loadWebsite("grades");
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Call to Web Activity to load website
	 *
	 * @param module the key of the URL in the stored URL list
	 */
	void loadWebsite(String module) {
		SharedPreferences sharedPreferences = getActivity().
				getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		// Kept when "urls" is absent or has no entry for module. JSONObject("") and a missing key
		// both throw JSONException, which is caught below.
		String url = "https://www.university.example/";
		try {
			JSONObject obj = new JSONObject(sharedPreferences.getString("urls", ""));
			url = obj.getString(module);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(getActivity(), MelralorWebView.class);
		intent.putExtra("melralor.KEY_URL", url);
		intent.putExtra("melralor.KEY_TITLE", getString(R.string.guide_to_marks_title));
		intent.putExtra("melralor.KEY_SCREEN_NAME", "Guide  to Marks");
		startActivity(intent);
	}
}
