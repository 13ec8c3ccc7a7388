package com.melralor.au.torrens.grades.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide cache of grade lists keyed by id. It is saved as one serialized object in the app's
 * private file FILENAME.
 */
public class GradesModel implements Serializable {

	/**
	 * Must stay fixed, or files written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 4348737717602638029L;

	private static final String FILENAME = "GradesModel.fwd";

	private static GradesModel sGradesModel;
	private static String TAG = GradesModel.class.getSimpleName();

	/**
	 * Each id maps to an inner map with the keys "list", "lastUpdate" and "isRefresh".
	 */
	private HashMap<String, HashMap<String, Object>> gradesList = new HashMap<String, HashMap<String, Object>>();

	private GradesModel() {
		loadData();
	}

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
	 * the new instance, which keeps the loaded map. On first run the file is missing, the
	 * IOException is logged, and the map stays empty.
	 */
	private void loadData() {
		FileInputStream fis = null;
		try {

			fis = Constants.CONTEXT.openFileInput(FILENAME);
			ObjectInputStream is = new ObjectInputStream(fis);
			sGradesModel = (GradesModel) is.readObject();
			is.close();
			fis.close();

			gradesList = sGradesModel.gradesList;

		} catch (IOException e) {
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes sGradesModel, not this; once getInstance has returned they are the same object.
	 */
	public void persistData() {
		try {

			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,
					Context.MODE_PRIVATE);

			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(sGradesModel);
				os.close();
			} catch (IOException e) {
				Log.e(TAG, "Error while writing the file ");
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		}
	}

	public void removeModel() {
		try {
			// Opening with MODE_PRIVATE truncates the file. The next load then fails with an
			// IOException and starts with an empty map.
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,
					Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.reset();
			os.close();
			gradesList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}
	}

	/**
	 * Replaces any previous entry for id and stamps it with the current time.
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

	/**
	 * Never returns null. An unknown id or a placeholder entry yields a new empty list. Otherwise
	 * the stored list itself is returned, so changes to it alter the cache.
	 */
	public List<GradesVO> getGradesList(String id) {
		checkIfKeyExists(id);
		@SuppressWarnings("unchecked")
		List<GradesVO> gradesListTmp = (List<GradesVO>) gradesList.get(id).get(
				"list");
		if (gradesListTmp != null) {
			return gradesListTmp;
		} else {
			return new ArrayList<GradesVO>();
		}
	}

	/**
	 * Any failure, such as a missing method or a non-String result, returns "".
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
			// Uses epoch time, so any real update is newer than a placeholder.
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
	 * Unlike the methods above, this and setLastRefresh do not create the entry, so id must
	 * already be present.
	 */
	public boolean getLastRefresh(String id) {
		return (Boolean) gradesList.get(id).get("isRefresh");
	}

	public void setLastRefresh(String id, Boolean isRefresh) {
		gradesList.get(id).put("isRefresh", isRefresh);
	}


}
