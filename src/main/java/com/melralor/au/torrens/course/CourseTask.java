/*
 * Fetches the course list for one key through a mashup call and turns the response into entries
 * for CourseListFragment. executeTask decides whether to call and sets the refresh flag. The
 * response callback parses the subject list, sorts it and stores it in the CourseModel singleton
 * under the key. It then pushes a grouped copy into the fragment's static adapter. Every callback
 * path clears the flag and persists the model. setKey must be called before executeTask, because
 * every model lookup uses the key.
 */
package com.melralor.au.torrens.course;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseModel;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Class used to create the task and return the data about the course
 *
 */
public class CourseTask extends MelralorTask {
	
	private boolean forceRefresh;
	private String key;
	private String filter;

	/**
	 * Constructor
	 */
	public CourseTask(Context context){
		super(context);
	}
	
	@Override
	public boolean executeTask(String serviceKey, String mashupName,HashMap<String, Object> parameters) {
		// This call must come first: getLastUpdate creates the model entry for a new key, with
		// isRefresh false. getIsRefresh does no such check and would fail on an unknown key.
		Date lastUpdate 	= CourseModel.getInstance().getLastUpdate(getKey());
		boolean isRefresh   = CourseModel.getInstance().getIsRefresh(key);
		showError 			= forceRefresh;
		// While the flag is set, a call for the same key only shows the spinner and never starts a
		// second mashup.
		if(isRefresh){
			showSwipeRefresh();
		} else if (isTimeToRefresh(lastUpdate) || isForceRefresh()) {
			boolean isUpdated = callMashup(mashupName, parameters);
			if (isUpdated) {
				showSwipeRefresh();
				// The flag stays true until one of the three callbacks resets it.
				updateIsRefresh(true);
			} else {
				hideSwipeRefresh();
			}
		}
		// Always returns false, whichever branch ran.
		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object response)
			throws MelralorException {
		super.mashupFinishedWithResponse(response);
		if (this.response!= null){
			JSONObject jsonObject;
			try {
				jsonObject = this.response.getJSONObject(
						"subjectListResponse");
				// A missing status throws JSONException. The catch skips the switch, but the
				// cleanup after it still runs.
				String status = jsonObject.getString("status");
				JSONArray jsonArray = null;
						
				if (jsonObject != null && jsonObject.has("subjectList")){
					jsonArray = jsonObject.getJSONArray("subjectList");
				}
				switch (status) {
				case "OK":	
					List<CourseVO> list = getListCourse(jsonArray);
					// Sorts by CourseVO's natural order. Within each period, the grouping below
					// keeps this order.
					Collections.sort(list);
					// setCourseList also stamps lastUpdate with the current time and resets
					// isRefresh. Only the OK case changes the stored date.
					CourseModel.getInstance().setCourseList(key, list);
					// Group the stored list by course name and period
					List<CourseVO> listGrouped = getGroupByCourseNameAndPeriod(CourseModel.getInstance().getCourseList(key));
					// When the fragment is not visible, the data only reaches the model; the
					// adapter is left as it was.
					if(CourseListFragment.isVisible){
						CourseListFragment.mAdapter.clear();
						for (CourseVO course : listGrouped) {
							CourseListFragment.mAdapter.add(course);
						}
						CourseListFragment.mAdapter.notifyDataSetChanged();
					} 
					break;
				case "NOK":
					// Uses the server's message when one is present, otherwise the default error
					// text.
					showToast(JsonParser.getString(jsonObject,"message",getContext().getString(R.string.defaultError)));
					break;
				default:
					showToast(getContext().getString(R.string.defaultError));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after OK, NOK, unknown status and parse failure alike. The spinner stops, the
			// flag clears and the model is saved.
			hideSwipeRefresh();
			updateIsRefresh(false);
			CourseModel.getInstance().persistData();
			updateLastUpdate();
		}
	}

	@Override
	public void mashupFinishedWithError(Object response)
			throws MelralorException {
		super.mashupFinishedWithError(response);
		hideSwipeRefresh();
		updateIsRefresh(false);
		CourseModel.getInstance().persistData();
	}

	@Override
	public void mashupNetworkError(Object response) throws MelralorException {
		super.mashupNetworkError(response);
		hideSwipeRefresh();
		updateIsRefresh(false);
		CourseModel.getInstance().persistData();
	}
	
	/**
	 * Shows the model's stored date, so after a NOK the label keeps the previous update time.
	 */
	private void updateLastUpdate(){
		if (CourseListFragment.activity != null && CourseListFragment.isVisible){
			FragmentMelralor.updateLastUpdate(CourseModel.getInstance().getLastUpdate(key),CourseListFragment.activity);
		}
	}
	
	/**
	 * Method that return the list of course filled with data
	 * @param array
	 * @return
	 * @throws JSONException 
	 */
	private List<CourseVO> getListCourse(JSONArray array) throws JSONException{
		List<CourseVO> lista = new ArrayList<CourseVO>();
		if(array != null && array.length() >0){
			for (int i = 0; i < array.length(); i++) {
				CourseVO course = new CourseVO();
				JSONObject jsonObject = array.getJSONObject(i);
				// courseId and subjectCode are both filled from "subjectCode". Any absent field
				// becomes an empty string.
				course.setCourseId(JsonParser.getString(jsonObject,"subjectCode",""));
				course.setCourseNC(JsonParser.getString(jsonObject,"courseNC",""));
				course.setCourseName(JsonParser.getString(jsonObject, "courseName",""));
				course.setSubjectName(JsonParser.getString(jsonObject, "subjectName", ""));
				course.setCourseCodeDisplay(JsonParser.getString(jsonObject,"courseCodeDisplay",""));
				course.setPeriod(JsonParser.getString(jsonObject,"period", ""));
				course.setType(JsonParser.getString(jsonObject,"typeId", ""));
				course.setSubjectOverview(JsonParser.getString(jsonObject, "subjectOverview",""));
				// The professor list is kept as a JSON string, taken from the serialized element.
				course.setProfessorArrayNew(JsonParser.getJSONArray(jsonObject.toString(), "professorList").toString());
				course.setSubjectCode(JsonParser.getString(jsonObject,"subjectCode",""));
				course.setSubjectCodeBB(JsonParser.getString(jsonObject,"subjectCodeBB",""));
				course.setCourseIdLMS(JsonParser.getString(jsonObject,"courseIdLMS", ""));
				lista.add(course);
			}
		}
		// Runs with zero too, so a null or empty array shows the empty-list warning.
		updateVisibilityList(lista.size());
		return lista;
	}

	/**
	 * Method used to create a list of maps from a json array
	 * @param jsonObject
	 * @param arrayName
	 * @param tags
	 * @return
	 */
	@Override
	protected ArrayList<HashMap<String, String>> getListFromArray(JSONObject jsonObject,
			String arrayName, String[] tags) {
		ArrayList<HashMap<String, String>> lista = new ArrayList<HashMap<String,String>>();
		try {
			// If arrayName is missing, the first lookup throws and the method returns an empty
			// list. A failure partway returns the maps built so far.
			for (int i = 0; i < jsonObject.getJSONArray(arrayName).length(); i++) {
				JSONObject jsonTemp = jsonObject.getJSONArray(arrayName).getJSONObject(i);
				HashMap<String, String> mapa = new HashMap<String, String>();
				for (String string : tags) {
					String val = "";
					// Every tag gets a key in the map, and a tag absent from the element maps to
					// "".
					if(jsonTemp.has(string)){
						val = jsonTemp.getString(string);
					}
					mapa.put(string,val);
				}
				lista.add(mapa);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lista;
	}
	
	/**
	 * This method is used to update the "isRefresh" flag
	 * @param value
	 */
	private void updateIsRefresh(boolean value){
		CourseModel.getInstance().setIsRefresh(key, value);
	}
		
	/**
	 * Method used to show the empty warning if the list is empty
	 * @param value
	 */
	private void updateVisibilityList(int value){
		if(CourseListFragment.isVisible){
			FragmentMelralor.setVisibilityEmptyList(CourseListFragment.mEmptyList, value);
		}
	}	
		
	
	/**
	 * Method used to hide the refresh layout
	 */
	private void hideSwipeRefresh(){
		// Uses the fragment's static layout without checking visibility.
		CourseListFragment.mSwipeRefreshLayout.setRefreshing(false);
	}
	
	/**
	 * Method used to show the refresh layout
	 */
	private void showSwipeRefresh(){
		CourseListFragment.mSwipeRefreshLayout.setRefreshing(true);
	}
	
	/*
	 * GETTERS and SETTERS
	 */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}
	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
	/**
	 * Method for the grouped list
	 * @param list
	 * @return
	 * Create the list model to group data.
	 */
	List<CourseVO> getGroupByCourseNameAndPeriod(List<CourseVO> list) {
	
	// Builds a flat three-level list: course-name headers (level 0), period headers (level 1) and
	// course clones (level 2). Example: input A/2021, B/2020, A/2020 gives A, 2020, A/2020, 2021,
	// A/2021, B, 2020, B/2020. An empty input returns an empty list.
	List<CourseVO> listCourses = new ArrayList<CourseVO>();
	
	if (list.size() > 0) {
		
		Map<String, List<CourseVO>> byCourseNameMap = new HashMap<String, List<CourseVO>>();
		
		CourseVO courseItem;
		
		for (CourseVO course : list) {
			if (!byCourseNameMap.containsKey(course.getCourseName())) {
				byCourseNameMap.put(course.getCourseName(), new ArrayList<CourseVO>());
			}
			
			byCourseNameMap.get(course.getCourseName()).add(course);
		}
		
		// Sort the Course Name Map list
		Set<String> byCourseNameSortedSet = byCourseNameMap.keySet();
		
		// HashMap keys have no order, so the TreeSet sorts course names in natural String order.
		TreeSet<String> byCourseNameTree = new TreeSet<String>();
		
		byCourseNameTree.addAll(byCourseNameSortedSet);
		
		for (String nameCourse : byCourseNameTree) {
			
			// Header items are new CourseVO objects with only the name and level set.
			courseItem = new CourseVO();
			
			courseItem.setCourseName(nameCourse);
			// For level 0 is the course name.
			courseItem.setLevel(0);
			
			listCourses.add(courseItem);
			
			// Process by periods map for the current course
			List<CourseVO> byCourseItems = byCourseNameMap.get(nameCourse);
						
			Map<String, List<CourseVO>> byPeriodMap = new HashMap<String, List<CourseVO>>();
			
			for (CourseVO course : byCourseItems) {
				if (!byPeriodMap.containsKey(course.getPeriod())) {
					byPeriodMap.put(course.getPeriod(), new ArrayList<CourseVO>());
				}
				
				byPeriodMap.get(course.getPeriod()).add(course);
			}
			
			
			// Sort the period
			Set<String> byPeriodSortedSet = byPeriodMap.keySet();
			
			TreeSet<String> byPeriodTree = new TreeSet<String>();
			
			byPeriodTree.addAll(byPeriodSortedSet);
			
			
			for (String period : byPeriodTree ) {
				
				courseItem = new CourseVO();
				
				courseItem.setPeriod(period);
				// For level 1 is the period.
				courseItem.setLevel(1);
				
				listCourses.add(courseItem);
				
				// Add the final course items for the current period
				List<CourseVO> byFinalCourseItems = byPeriodMap.get(period);
				
				for (CourseVO finalCourse : byFinalCourseItems) {
					CourseVO courseItemClone = null;
					try {
						// The clone gets level 2, so the list stored in the model keeps its own
						// level values.
						courseItemClone = (CourseVO) finalCourse.clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					courseItemClone.setLevel(2);
				
					listCourses.add(courseItemClone);
				}
				
			}
			
			Log.d("====", "=====byPeriodSIZE" + byPeriodMap.size());
		}		
	} 
	
	return listCourses;
}
}
