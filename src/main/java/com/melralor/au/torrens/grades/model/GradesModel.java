/*
 * Caches grade lists per string id in a process-wide singleton that is saved to and restored from
 * a file through ModelFile. Each id maps to an entry holding "list", "lastUpdate" and "isRefresh",
 * and checkIfKeyExists adds a blank entry dated at the epoch the first time an id is read.
 * getLastRefresh and setLastRefresh create no entry, so another call must add the id before them.
 */
package com.melralor.au.torrens.grades.model;

import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GradesModel implements Serializable {

	private static final long serialVersionUID = 4348737717602638029L;

	private static final String FILENAME = "GradesModel.fwd";

	/**
	 * This is the one shared instance, and persistData writes it rather than the receiver.
	 */
	private static GradesModel sGradesModel;
	private static String TAG = GradesModel.class.getSimpleName();

	private HashMap<String, HashMap<String, Object>> gradesList = new HashMap<String, HashMap<String, Object>>();

	private GradesModel() {
		loadData();
	}

	/**
	 * The instance is built on the first call, and the constructor may swap in the stored copy
	 * through loadData.
	 */
	public static GradesModel getInstance() {

		if (sGradesModel == null) {
			synchronized (GradesModel.class) {
				sGradesModel = new GradesModel();
			}
		}

		return sGradesModel;

	}

	/**
	 * Replaces sGradesModel with the stored object and adopts its map. getInstance then assigns
	 * the new instance, which keeps the loaded map. On first run the file is missing, and the
	 * map stays empty.
	 */
	private void loadData() {
		Object stored = ModelFile.read(FILENAME);
		if (stored != null) {
			sGradesModel = (GradesModel) stored;
			gradesList = sGradesModel.gradesList;
			ModelFile.clearRefreshFlags(gradesList);
		}
	}

	public void persistData() {
		ModelFile.write(FILENAME, sGradesModel);
	}

	public void removeModel() {
		// The next load finds no file and starts with an empty map.
		ModelFile.delete(FILENAME);
		gradesList.clear();
	}

	/**
	 * Replaces any existing entry for the id, stamping it with the current time and a cleared
	 * refresh flag.
	 */
	public void setGradesList(String id, List<GradesVO> grades) {
		HashMap<String, Object> models = new HashMap<String, Object>();
		models.put("list", grades);
		models.put("lastUpdate", new Date());
		models.put("isRefresh", false);

		if (gradesList != null) {
			gradesList.put(id, models);
		}

	}

	public List<GradesVO> getGradesList(String id) {
		checkIfKeyExists(id);
		@SuppressWarnings("unchecked")
		List<GradesVO> gradesListTmp = (List<GradesVO>) gradesList.get(id).get(
				"list");
		// A blank entry holds a null list. The empty list returned then is not stored, so items
		// added to it are lost.
		if (gradesListTmp != null) {
			return gradesListTmp;
		} else {
			return new ArrayList<GradesVO>();
		}
	}

	/**
	 * Calls a public no-argument method by name. Any failure, including a missing method or a
	 * non-String result, is printed and yields "".
	 */
	private String getMethodResult(GradesVO register, String method) {
		String returnString = "";
		try {
			Method getName = register.getClass().getMethod(method);
			returnString = (String) getName.invoke(register);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnString;
	}

	private void checkIfKeyExists(String id) {
		if (!gradesList.containsKey(id)) {
			HashMap<String, Object> models = new HashMap<String, Object>();
			// The epoch date marks an id that has never been filled.
			models.put("lastUpdate", new Date(0));
			models.put("isRefresh", false);
			List<GradesVO> courseList = null;
			models.put("list", courseList);
			gradesList.put(id, models);
		}

	}

	public Date getLastUpdate(String id) {
		checkIfKeyExists(id);
		return (Date) gradesList.get(id).get("lastUpdate");
	}

	public void setLastUpdate(String id) {
		checkIfKeyExists(id);
		gradesList.get(id).put("lastUpdate", new Date());
	}

	/**
	 * The id must already have an entry, since this method does not create one.
	 */
	public boolean getLastRefresh(String id) {
		return (Boolean) gradesList.get(id).get("isRefresh");
	}

	public void setLastRefresh(String id, Boolean isRefresh) {
		gradesList.get(id).put("isRefresh", isRefresh);
	}


}
