package com.melralor.au.torrens.course.model;

import com.melralor.au.torrens.course.CourseConstants;
import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The whole model is written to one file with Java serialization. serialVersionUID must stay
 * unchanged, or files already written can no longer be read.
 */
public class CourseModel implements Serializable{
	private static final long serialVersionUID = 9145581238127206465L;
	private static String TAG = CourseModel.class.getSimpleName();
	private static String FILENAME = "CourseModel.fwd";
	private static CourseModel sCourseListModel;
	
	private HashMap<String, HashMap<String, Object>> courseList = new  HashMap<String, HashMap<String, Object>>();

	/**
	 * Constructor
	 */
	private CourseModel(){
		// Constants.CONTEXT must be set before the first getInstance call. With no file yet, the
		// read fails, the error is logged and the map stays empty.
		loadData();
	}
	
	/**
	 * Method used to get the single instance of the model
	 * @return
	 */
	public static CourseModel getInstance(){
		if (sCourseListModel == null){
			synchronized(CourseModel.class){
				sCourseListModel = new CourseModel();
			}
		}
		return sCourseListModel;
	}
	
	
	/**
	 * Method used to read the data and fill the model
	 */
	private void loadData(){
		Object stored = ModelFile.read(FILENAME);
		if (stored != null) {
			sCourseListModel = (CourseModel) stored;
			// Only the loaded map is kept. getInstance then replaces the deserialized object with
			// this new instance.
			courseList = sCourseListModel.courseList;
		}
	}
	
	/**
	 * Method used to write the data store on sCourseList
	 */
	public void persistData() {
		// Every value in the map, including CourseVO, must be serializable. Otherwise the
		// write fails and is only logged. The isRefresh flags are saved too.
		ModelFile.write(FILENAME, sCourseListModel);
	}
	
	/**
	 * Method used to remove all data from the model
	 */
	public void removeModel() {
		// The next load finds no file and starts with an empty map.
		ModelFile.delete(FILENAME);
		courseList.clear();
	}
	
	/**
	 * Method that add the list to course
	 * @param list
	 */
	public void setCourseList(String key, List<CourseVO> list){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("courseList", list);
		map.put("lastUpdate", new Date());
		map.put("isRefresh", false);
		// Replaces the key's entry as a whole, which also resets its refresh flag.
		courseList.put(key, map);
	}
	
	/**
	 * Method that return the list of course
	 * @return
	 */
	public List<CourseVO> getCourseList(String key){
		checkIfKeyExists(key);
		// For an unknown key this returns the empty list just stored in the model.
		return (List<CourseVO>) courseList.get(key).get("courseList");
	}
	
	/**
	 * Method that return the list of course from methods
	 * @param list
	 * @return
	 */
	public List<CourseVO> getCourseGroupedList(String key,List<CourseVO> list,String filter){
		if(list==null){
			list = getCourseList(key);
		}
		List<CourseVO> listCourses = new ArrayList<CourseVO>();
		// Every name in METHOD_TO_GROUP is a getter called by reflection. values holds the current
		// value for each level. The first course opens one header per level. After that, a course
		// whose value differs at level i adds headers for levels i through the last one before the
		// course itself. For example, with two getters, (P1,X), (P1,Y), (P2,Y) give P1, X, c1, Y,
		// c2, P2, Y, c3. The input must be sorted by these values for each header to appear once.
		if(list.size()== 0 || list.isEmpty()){
			listCourses = new ArrayList<CourseVO>();
		} else {
			int level = 0;
			ArrayList<String> values = new ArrayList<String>();
			// Only the first course of the list opens the groups
			for(String method:CourseConstants.METHOD_TO_GROUP){
				Iterator<CourseVO> iterator = list.iterator();
				if (iterator.hasNext()) {
					CourseVO course = iterator.next();
					if(filter==null||getMethodResult(course, CourseConstants.METHOD_TO_FILTER).equals(filter)){
						values.add(getMethodResult(course, method));
						CourseVO curso = null;
						try {
							curso = (CourseVO) course.clone();
							curso.setLevel(level);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						listCourses.add(curso);
						level++;
					}
				}
			}
			for (CourseVO course : list) {
				if(filter==null||getMethodResult(course, CourseConstants.METHOD_TO_FILTER).equals(filter)){
					for(int i = 0;i<CourseConstants.METHOD_TO_GROUP.length;i++){
						String method = CourseConstants.METHOD_TO_GROUP[i];
						String result = getMethodResult(course, method);
						if(!values.get(i).equals(result)){
							for(int j=i;j<CourseConstants.METHOD_TO_GROUP.length;j++){
								CourseVO curso = null;
								try {
									curso = (CourseVO) course.clone();
									curso.setLevel(j);
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								listCourses.add(curso);
								values.set(j, getMethodResult(course, CourseConstants.METHOD_TO_GROUP[j]));
							}
						} 
					}
					listCourses.add(course);
				} else {
					// Stops at the first course that fails the filter, so only the leading run of
					// matching courses is listed.
					break;
				}
			}
		}
		return listCourses;
	}
	
	/**
	 * Method that return the list of course from methods
	 * @param list
	 * @return
	 */
	public List<CourseVO> getCourseGroupedListProfessor(String key,List<CourseVO> list,String filter){
		if(list==null){
			list = getCourseList(key);
		}
		List<CourseVO> listCourses = new ArrayList<CourseVO>();
		if(list.size()== 0 || list.isEmpty()){
			listCourses = new ArrayList<CourseVO>();
		} else {
			// Same grouping as getCourseGroupedList, using the professor grouping and filter
			// methods.
			int level = 0;
			ArrayList<String> values = new ArrayList<String>();
			// Only the first course of the list opens the groups
			for(String method:CourseConstants.METHOD_TO_GROUP_PROF){
				Iterator<CourseVO> iterator = list.iterator();
				if (iterator.hasNext()) {
					CourseVO course = iterator.next();
					if(filter==null||getMethodResult(course, CourseConstants.METHOD_TO_FILTER_PROF).equals(filter)){
						values.add(getMethodResult(course, method));
						CourseVO curso = null;
						try {
							curso = (CourseVO) course.clone();
							curso.setLevel(level);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						listCourses.add(curso);
						level++;
					}
				}
			}
			for (CourseVO course : list) {
				if(filter==null||getMethodResult(course, CourseConstants.METHOD_TO_FILTER_PROF).equals(filter)){
					for(int i = 0;i<CourseConstants.METHOD_TO_GROUP_PROF.length;i++){
						String method = CourseConstants.METHOD_TO_GROUP_PROF[i];
						String result = getMethodResult(course, method);
						if(!values.get(i).equals(result)){
							for(int j=i;j<CourseConstants.METHOD_TO_GROUP_PROF.length;j++){
								CourseVO curso = null;
								try {
									curso = (CourseVO) course.clone();
									curso.setLevel(j);
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								listCourses.add(curso);
								values.set(j, getMethodResult(course, CourseConstants.METHOD_TO_GROUP_PROF[j]));
							}
						} 
					}
					listCourses.add(course);
				} else {
					break;
				}
			}
		}
		return listCourses;
	}
	
	private String getMethodResult(CourseVO curso,String methodName){
		String result = "";
		try {
			Class<?> classe = curso.getClass();
			Method method = classe.getMethod(methodName);
			// Any failure, including a missing method or a result that is not a String, yields "".
			result = (String)method.invoke(curso);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Method that return the size of the list
	 * @return
	 */
	public int getSizeList(String key){
		checkIfKeyExists(key);
		return ((List<CourseVO>) courseList.get(key).get("courseList")).size();
	}
	
	/**
	 * Method that return last time in that it was made an update
	 * @return
	 */
	public Date getLastUpdate(String key){
		checkIfKeyExists(key);
		// For an unknown key this is new Date(0), the epoch.
		return (Date) courseList.get(key).get("lastUpdate");
	}
	
	/**
	 * Method that add the last update date
	 */
	public void setLastUpdate(String key){
		checkIfKeyExists(key);
		courseList.get(key).put("lastUpdate", new Date());
	}
	
	/**
	 * Method that add the last update date
	 */
	public void setLastUpdate(String key,Date date){
		checkIfKeyExists(key);
		courseList.get(key).put("lastUpdate", date);
	}
	
	/**
	 * Method used to set if the user is currently trying to refresh the data
	 * @param key
	 * @param value
	 */
	public void setIsRefresh(String key,Boolean value){
		// Does not create the entry; an unknown key throws NullPointerException.
		courseList.get(key).put("isRefresh", value);
	}
	
	/**
	 * This method is used to return true if the user is currently trying to refresh the data
	 * @param key
	 * @return
	 */
	public boolean getIsRefresh(String key){
		// An unknown key throws NullPointerException, so the entry must be created first.
		return (Boolean) courseList.get(key).get("isRefresh");
	}
	
	/**
	 * Check if the key is already set
	 * @param value
	 */
	private void checkIfKeyExists(String value){
		if(!courseList.containsKey(value)){
			HashMap<String, Object> map = new HashMap<String, Object>();
			// New entries start with the epoch as their last update, an empty list and no refresh
			// running.
			map.put("lastUpdate", new Date(0));
			map.put("courseList", new ArrayList<CourseVO>());
			map.put("isRefresh", false);
			courseList.put(value, map);
		}
	}
	
}
