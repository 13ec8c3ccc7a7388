/*
 * Holds one survey as offered to one user, as text fields with plain accessors plus a boolean
 * questionsSync flag. It is Serializable so it can be stored along with the model that holds it.
 * equals and hashCode rest only on the four ids surveyId, subjectId, professorId and programCode.
 * So two instances that differ in name, status, dates, links or flags still count as one entry in
 * a set or as one map key.
 */
package com.melralor.au.torrens.survey.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A survey offered to the user, with its state for that user.
 */
public class SurveyVO implements Serializable {
    /**
     * Fixed so a stored instance still deserializes after compatible changes to the class;
     * changing the number makes every copy written before unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String userStatus;
    private String surveyName;
    /**
     * Kept as text exactly as set; nothing in this class parses or checks it.
     */
    private String validatyDate;
    private String surveyId;
    private String surveyQuestion;
    private String surveyDescription;
    private String url;
    private String subjectName;
    private String professorName;
    private String programName;
    private String subjectId;
    private String professorId;
    private String programCode;
    private String statusDisplay;
    private String subjectType;
    private String externalLink;
    private String obligatory;
    /**
     * Held as text, not as a boolean; any meaning comes from the code that reads it.
     */
    private String progress_bar;
    private String reomove_prev_btn;

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public String getValidatyDate() {
        return validatyDate;
    }

    public void setValidatyDate(String validatyDate) {
        this.validatyDate = validatyDate;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getSurveyQuestion() {
        return surveyQuestion;
    }

    public void setSurveyQuestion(String surveyQuestion) {
        this.surveyQuestion = surveyQuestion;
    }

    public String getSurveyDescription() {
        return surveyDescription;
    }

    public void setSurveyDescription(String surveyDescription) {
        this.surveyDescription = surveyDescription;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getProfessorName() {
        return professorName;
    }

    public void setProfessorName(String professorName) {
        this.professorName = professorName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getProfessorId() {
        return professorId;
    }

    public void setProfessorId(String professorId) {
        this.professorId = professorId;
    }

    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    public void setStatusDisplay(String statusDisplay) {
        this.statusDisplay = statusDisplay;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public void setExternalLink(String externalLink) {
        this.externalLink = externalLink;
    }

    public String getObligatory() {
        return obligatory;
    }

    public void setObligatory(String obligatory) {
        this.obligatory = obligatory;
    }

    public String getProgress_bar() {
        return progress_bar;
    }

    public void setProgress_bar(String progress_bar) {
        this.progress_bar = progress_bar;
    }

    public String getReomove_prev_btn() {
        return reomove_prev_btn;
    }

    public void setReomove_prev_btn(String reomove_prev_btn) {
        this.reomove_prev_btn = reomove_prev_btn;
    }

    /**
     * A primitive, so it is false until set; it takes no part in equals or hashCode.
     */
    private boolean questionsSync;

    public boolean isQuestionsSync() {
        return questionsSync;
    }

    public void setQuestionsSync(boolean questionsSync) {
        this.questionsSync = questionsSync;
    }

    /**
     * One survey is the same survey of the same subject, lecturer and programme.
     */
    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(other instanceof SurveyVO)) return false;
        SurveyVO survey = (SurveyVO) other;
        // Objects.equals counts two null ids as equal. For example, surveyId "7", subjectId "S1",
        // professorId null and programCode "P" match another survey with the same four values,
        // whatever their names or statuses.
        return Objects.equals(surveyId, survey.surveyId) && Objects.equals(subjectId, survey.subjectId)
                && Objects.equals(professorId, survey.professorId) && Objects.equals(programCode, survey.programCode);
    }

    /**
     * Uses the same four ids as equals, so equal surveys hash alike, as HashSet and HashMap
     * require. The fields stay settable, so changing an id after the survey is put in a hash set
     * or used as a key leaves it under its old hash.
     */
    @Override
    public int hashCode() {
        // Objects.hash accepts null ids, so a survey with unset ids still hashes.
        return Objects.hash(surveyId, subjectId, professorId, programCode);
    }
}
