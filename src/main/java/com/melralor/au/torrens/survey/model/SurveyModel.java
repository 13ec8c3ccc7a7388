/*
 * Keeps one shared instance, read lazily from the file by getInstance and written back only when
 * persistData is called; changes made in between live only in memory. Each key has its own map
 * holding the list, refresh flag and last update. getEntry fills that map with defaults the first
 * time any method uses the key, so the getters never meet a missing key.
 */
package com.melralor.au.torrens.survey.model;

import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Per-key cache of survey lists, each with its refresh flag and last update, kept in one
 * serialized file. The lists handed out are the stored ones: screens change a survey in place and
 * then call persistData.
 */
public class SurveyModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String FILENAME = "SurveyModel.fwd";
    /**
     * Set by the first getInstance call, which is synchronized.
     */
    private static SurveyModel instance;
    private final HashMap<String, HashMap<String, Object>> surveys = new HashMap<>();

    public static synchronized SurveyModel getInstance() {
        if (instance == null) {
            // The stored object is used only if it is a SurveyModel; any other object, or null,
            // gives an empty model.
            Object stored = ModelFile.read(FILENAME);
            instance = stored instanceof SurveyModel ? (SurveyModel) stored : new SurveyModel();
            // Runs on both a loaded and a new model, before any caller gets the instance.
            ModelFile.clearRefreshFlags(instance.surveys);
        }
        return instance;
    }

    public void persistData() {
        ModelFile.write(FILENAME, this);
    }

    public void removeModel() {
        // Empties this same instance rather than replacing it, so references callers hold stay
        // valid.
        surveys.clear();
        ModelFile.delete(FILENAME);
    }

    public void setSurveyList(String key, List<SurveyVO> list) {
        HashMap<String, Object> entry = getEntry(key);
        // A null list is stored as an empty one, so getSurveyList never returns null.
        entry.put("surveyList", list != null ? list : new ArrayList<SurveyVO>());
        // Storing a list turns refresh off and stamps the current time.
        entry.put("isRefresh", false);
        entry.put("lastUpdate", new Date());
    }

    @SuppressWarnings("unchecked")
    public List<SurveyVO> getSurveyList(String key) {
        return (List<SurveyVO>) getEntry(key).get("surveyList");
    }

    public SurveyVO getSurvey(String key, String surveyId, String subjectId, String professorId, String programCode) {
        for (SurveyVO survey : getSurveyList(key)) {
            // Objects.equals lets null match null, so a null subjectId finds a survey whose
            // subject id is null; the first match in list order wins.
            if (Objects.equals(surveyId, survey.getSurveyId()) && Objects.equals(subjectId, survey.getSubjectId())
                    && Objects.equals(professorId, survey.getProfessorId()) && Objects.equals(programCode, survey.getProgramCode())) {
                return survey;
            }
        }
        // Also returned for an unknown key, whose new entry has an empty list.
        return null;
    }

    public Date getLastUpdate(String key) {
        return (Date) getEntry(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        getEntry(key).put("lastUpdate", new Date());
    }

    public boolean getLastRefresh(String key) {
        // Never null here: every entry starts with false.
        return (Boolean) getEntry(key).get("isRefresh");
    }

    public void setLastRefresh(String key, boolean isRefresh) {
        getEntry(key).put("isRefresh", isRefresh);
    }

    private HashMap<String, Object> getEntry(String key) {
        HashMap<String, Object> entry = surveys.get(key);
        if (entry == null) {
            entry = new HashMap<>();
            entry.put("surveyList", new ArrayList<SurveyVO>());
            entry.put("isRefresh", false);
            // Epoch zero as the first last-update, so any real update time compares as later.
            entry.put("lastUpdate", new Date(0));
            surveys.put(key, entry);
        }
        return entry;
    }
}
