/*
 * Serializable bean for one survey question. It holds the statement text, the dependency fields
 * and flags such as hidden and mandatory, all kept as strings. It also holds the answer state: the
 * answer text, a sync flag, a timestamp, an order and a list of options.
 */
package com.melralor.au.torrens.survey.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A question of a survey, with the user's answer.
 */
public class SurveyQuestionVO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Kept apart from questionStatement; neither is derived from the other here.
     */
    private String questionStatementDisplay;
    private String questionStatement;
    private String category;
    /**
     * dependsComparator, dependsOn and dependsValue are stored as given; no comparison is made in
     * this class.
     */
    private String dependsComparator;
    private String dependsOn;
    private String dependsValue;
    private String hasDependency;
    /**
     * A String, not a boolean, like mandatory; this class gives no meaning to the values.
     */
    private String hidden;
    private String id;
    private String indexParent;
    private String mandatory;
    private String qtype;
    private String questionId;
    private String surveyId;

    public String getQuestionStatementDisplay() {
        return questionStatementDisplay;
    }

    public void setQuestionStatementDisplay(String questionStatementDisplay) {
        this.questionStatementDisplay = questionStatementDisplay;
    }

    public String getQuestionStatement() {
        return questionStatement;
    }

    public void setQuestionStatement(String questionStatement) {
        this.questionStatement = questionStatement;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDependsComparator() {
        return dependsComparator;
    }

    public void setDependsComparator(String dependsComparator) {
        this.dependsComparator = dependsComparator;
    }

    public String getDependsOn() {
        return dependsOn;
    }

    public void setDependsOn(String dependsOn) {
        this.dependsOn = dependsOn;
    }

    public String getDependsValue() {
        return dependsValue;
    }

    public void setDependsValue(String dependsValue) {
        this.dependsValue = dependsValue;
    }

    public String getHasDependency() {
        return hasDependency;
    }

    public void setHasDependency(String hasDependency) {
        this.hasDependency = hasDependency;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndexParent() {
        return indexParent;
    }

    public void setIndexParent(String indexParent) {
        this.indexParent = indexParent;
    }

    public String getMandatory() {
        return mandatory;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public String getQtype() {
        return qtype;
    }

    public void setQtype(String qtype) {
        this.qtype = qtype;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    /**
     * Starts as an empty string, not null, so getAnswer returns "" until an answer is set.
     */
    private String answer = "";
    private HashMap<String, Object> answered;
    private String[] questionOptions;
    /**
     * Defaults to false on a new question.
     */
    private boolean sync;
    /**
     * Defaults to 0 until setTimestamp is called.
     */
    private long timestamp;
    /**
     * Defaults to 0; nothing here sorts questions by it.
     */
    private int order;
    /**
     * Starts as an empty list, and setOptions keeps it non-null, so callers can loop over
     * getOptions without a null check.
     */
    private List<SurveyOptionVO> options = new ArrayList<>();

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswered(HashMap<String, Object> answered) {
        this.answered = answered;
    }

    public void setQuestionOptions(String[] questionOptions) {
        this.questionOptions = questionOptions;
    }

    public boolean getSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<SurveyOptionVO> getOptions() {
        // Returns the stored list itself, so changing it changes this question.
        return options;
    }

    public void setOptions(List<SurveyOptionVO> options) {
        // Null is replaced by a fresh empty list; any other list is kept as given, so later
        // changes to it show here.
        this.options = options != null ? options : new ArrayList<SurveyOptionVO>();
    }
}
