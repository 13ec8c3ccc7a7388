/*
 * Process-wide singleton that caches grade lists under a type key and saves them to one file
 * through ModelFile. Each key maps to a small map holding "list", "lastUpdate" and "isRefresh".
 * The first getInstance call builds the object, and the constructor loads any stored copy. Callers
 * store lists with setGradesList, read them with getGradesList, and call persistData to write the
 * cache back.
 */
package com.melralor.au.torrens.historicalacademic.model;

import com.melralor.appcore.core.Constants;
import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HistoricalAcademicModel implements Serializable {

    private static final long serialVersionUID = 1882547969053134695L;
    private static String TAG = HistoricalAcademicModel.class.getSimpleName();
    private static final String FILENAME = "HistoricalAcademicModel.fwd";
    /**
     * Outer key is the list type; each inner map always carries the keys "list", "lastUpdate" and
     * "isRefresh".
     */
    private HashMap<String, HashMap<String, Object>> gradesList;
    private static HistoricalAcademicModel sGradesModel;

    public static HistoricalAcademicModel getInstance() {
        if (sGradesModel == null) {
            synchronized (HistoricalAcademicModel.class) {
                // The constructor's loadData may set sGradesModel to the stored object, but this
                // assignment then makes the new instance the singleton; it shares the stored
                // gradesList map.
                sGradesModel = new HistoricalAcademicModel();
            }
        }
        return sGradesModel;
    }

    private HistoricalAcademicModel() {
        gradesList = new HashMap<String, HashMap<String, Object>>();
        loadData();
    }

    private void loadData() {
        // A null result means nothing was stored, and the empty map from the constructor is kept.
        Object stored = ModelFile.read(FILENAME);
        if (stored != null) {
            sGradesModel = (HistoricalAcademicModel) stored;
            gradesList = sGradesModel.gradesList;
            ModelFile.clearRefreshFlags(gradesList);
        }
    }

    public void persistData() {
        ModelFile.write(FILENAME, sGradesModel);
    }

    /**
     * Deletes the file, and then the in-memory map is cleared.
     */
    public void removeModel() {
        ModelFile.delete(FILENAME);
        gradesList.clear();
    }

    /**
     * Replaces any existing entry for typeList, setting lastUpdate to now and isRefresh to false.
     */
    public void setGradesList(String typeList, List<HistoricalAcademiVO> _gradesList) {
        HashMap<String, Object> gradesMap = new HashMap<String, Object>();
        gradesMap.put("list", _gradesList);
        gradesMap.put("lastUpdate", new Date());
        gradesMap.put("isRefresh", false);

        if (gradesList != null) {
            gradesList.put(typeList, gradesMap);
        }
    }

    public boolean getLastRefresh(String typeList) {
        // Needs an existing entry for typeList; otherwise get returns null and this call throws a
        // NullPointerException.
        return (boolean) gradesList.get(typeList).get("isRefresh");
    }

    public void setLastRefresh(String typeList, Boolean isRefresh) {
        gradesList.get(typeList).put("isRefresh", isRefresh);
    }

    public List<HistoricalAcademiVO> getGradesList(String typeList) {
        checkIfKeyExists(typeList);
        // Validate if exists or not
        List<HistoricalAcademiVO> toReturn;
        toReturn = (List<HistoricalAcademiVO>) gradesList.get(typeList).get("list");
        // An entry that checkIfKeyExists just created has a null list, so callers get a new empty
        // list that is not stored.
        return toReturn != null ? toReturn : new ArrayList<HistoricalAcademiVO>();
    }


    /**
     * Calls the named public no-argument method on the given object by reflection; any exception
     * is printed and an empty string is returned.
     */
    private String getMethodResult(HistoricalAcademicConstants constants, String method) {
        String objValue = "";
        try {
            Method methodToInvoke = constants.getClass().getMethod(method);
            objValue = (String) methodToInvoke.invoke(constants);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return objValue;
    }

    private void checkIfKeyExists(String typeList) {
        if (!this.gradesList.containsKey(typeList)) {
            HashMap<String, Object> gradesMap = new HashMap<String, Object>();
            // Date(0) is the epoch, so a new entry reads as older than any real update.
            gradesMap.put("lastUpdate", new Date(0));
            gradesMap.put("isRefresh", false);
            gradesMap.put("list", null);
            this.gradesList.put(typeList, gradesMap);
        }
    }

    public Date getLastUpdate(String typeList) {
        checkIfKeyExists(typeList);
        return (Date) this.gradesList.get(typeList).get("lastUpdate");
    }

    public void setLastUpdate(String typeList) {
        checkIfKeyExists(typeList);
        this.gradesList.get(typeList).put("lastUpdate", new Date());
    }
}
