/*
 * Keeps one shared instance, read from the file on the first getInstance and written back only on
 * persistData. Each survey key has its own map, which getEntry fills with defaults the first time
 * any method uses that key: an empty list, zero for the three time values and false for closed.
 * setQuestionList replaces the list but changes a sync value only when the map it is given holds a
 * non-null one. Each of the other setters overwrites a single value. Unlike SurveyModel, nothing
 * is reset when the model is loaded.
 */
package com.melralor.au.torrens.survey.model;

import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Per-survey cache of the questions and their answers, with the sync state the backend sent
 * (server timestamp, offset to the client clock, last client time, closed), kept in one serialized
 * file. The list handed out is the stored one: answers are changed in place, then persisted.
 */
public class SurveyQuestionModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String FILENAME = "SurveyQuestionModel.fwd";
    private static SurveyQuestionModel instance;
    private final HashMap<String, HashMap<String, Object>> questions = new HashMap<>();

    public static synchronized SurveyQuestionModel getInstance() {
        if (instance == null) {
            Object stored = ModelFile.read(FILENAME);
            // Anything other than a stored SurveyQuestionModel, null included, gives an empty
            // model.
            instance = stored instanceof SurveyQuestionModel ? (SurveyQuestionModel) stored : new SurveyQuestionModel();
        }
        return instance;
    }

    public void persistData() {
        ModelFile.write(FILENAME, this);
    }

    public void removeModel() {
        // Empties this same instance rather than replacing it, so references callers hold stay
        // valid.
        questions.clear();
        ModelFile.delete(FILENAME);
    }

    /**
     * Stores the list and, when given, the sync values that came with it.
     */
    public void setQuestionList(String key, List<SurveyQuestionVO> list, HashMap<String, Object> sync) {
        HashMap<String, Object> entry = getEntry(key);
        // A null list becomes an empty one, so getQuestionList never returns null.
        entry.put("questionList", list != null ? list : new ArrayList<SurveyQuestionVO>());
        if (sync != null) {
            // Only these four names are copied; any other key in sync is ignored.
            for (String name : new String[]{"timestamp", "diffTimestamp", "previousClientTS", "surveyClosed"}) {
                // A null or absent value keeps the stored one: a sync map holding only timestamp
                // 500 changes timestamp and leaves the other three as they were.
                if (sync.get(name) != null) entry.put(name, sync.get(name));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public List<SurveyQuestionVO> getQuestionList(String key) {
        return (List<SurveyQuestionVO>) getEntry(key).get("questionList");
    }

    /**
     * The question at the position, or null past either end.
     */
    public SurveyQuestionVO getQuestion(String key, int position) {
        List<SurveyQuestionVO> list = getQuestionList(key);
        // With three questions, positions 0 to 2 return items, and -1 or 3 return null instead of
        // throwing.
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    public long getTimestamp(String key) {
        // For a key first seen here, getEntry has already stored 0L, so the cast meets a value.
        return (Long) getEntry(key).get("timestamp");
    }

    public void updateTimestamp(String key, long timestamp) {
        getEntry(key).put("timestamp", timestamp);
    }

    public long getPreviousClientTS(String key) {
        return (Long) getEntry(key).get("previousClientTS");
    }

    public void setPreviousClientTS(String key, long previousClientTS) {
        getEntry(key).put("previousClientTS", previousClientTS);
    }

    public long getDiffTimestamp(String key) {
        return (Long) getEntry(key).get("diffTimestamp");
    }

    public void setDiffTimestamp(String key, long diffTimestamp) {
        getEntry(key).put("diffTimestamp", diffTimestamp);
    }

    public boolean isSurveyClosed(String key) {
        // New keys start open, because surveyClosed defaults to false.
        return (Boolean) getEntry(key).get("surveyClosed");
    }

    public void setSurveyClosed(String key, boolean surveyClosed) {
        getEntry(key).put("surveyClosed", surveyClosed);
    }

    private HashMap<String, Object> getEntry(String key) {
        HashMap<String, Object> entry = questions.get(key);
        if (entry == null) {
            entry = new HashMap<>();
            entry.put("questionList", new ArrayList<SurveyQuestionVO>());
            // Stored as Long objects (0L), matching the Long casts in the getters.
            entry.put("timestamp", 0L);
            entry.put("diffTimestamp", 0L);
            entry.put("previousClientTS", 0L);
            entry.put("surveyClosed", false);
            questions.put(key, entry);
        }
        return entry;
    }
}
