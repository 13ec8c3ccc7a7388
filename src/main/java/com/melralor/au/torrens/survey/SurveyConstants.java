/*
 * Holds the shared string keys, enum and status values used by the survey screens, tasks and
 * adapter.
 */
package com.melralor.au.torrens.survey;

public class SurveyConstants {
    /**
     * Service names; SURVEY_QUESTION_GET_LIST_CLIENT is passed as the second argument of
     * SurveyTask.executeTask.
     */
    public static final String SURVEY_SEND_SURVEY_CLIENT = "surveySendSurveyClient";
    public static final String SURVEY_GET_LIST_CLIENT = "surveyGetListClient";
    public static final String SURVEY_QUESTION_GET_LIST_CLIENT = "surveyQuestionGetListClient";
    public static final String SURVEY_ANSWER_QUESTION_CLIENT = "surveySyncQuestionsClient";
    public static final String SURVEY_PROFESSOR_GET_LIST_CLIENT = "surveyProfessorGetListClientV2";


    /**
     * Action names; ACTION_GET_SURVEY_QUESTION_LIST is the first argument of that same executeTask
     * call.
     */
    public static final String ACTION_SYNC_QUESTIONS = "ACTION_SYNC_QUESTIONS";
    public static final String ACTION_GET_SURVEY_QUESTION_LIST = "ACTION_GET_SURVEY_QUESTION_LIST";
    public static final String ACTION_SEND_SURVEY = "ACTION_SEND_SURVEY";
    public static final String ACTION_GET_SURVEY_LIST = "ACTION_GET_SURVEY_LIST";
    public static final String ACTION_GET_SURVEY_LIST_BACKGROUND = "ACTION_GET_SURVEY_LIST_BACKGROUND";
    public static final String ACTION_SEND_SURVEY_EXTERNAL = "ACTION_SEND_SURVEY_EXTERNAL";

    /**
     * Bundle keys for the SurveyVO argument and for the question list given to the summary
     * fragment.
     */
    public static final String KEY_SURVEY = "survey";
    public static final String KEY_QUESTION = "questions";

    /**
     * SURVEY_GENERAL selects the general layouts and screen name; in the fragment and adapter any
     * other value selects the professor ones.
     */
    public enum TYPE  {STUDENT_DASH,PROFESSOR_DASH, SURVEY_GENERAL, SURVEY_PROFESSOR}

    public static final String STATUS_SYNC_CLIENT = "syncToClient";
    public static final String STATUS_UP_TO_DATE = "upToDate";
    public static final String STATUS_SURVEY_UNSYNC = "surveyUnsync";
    public static final String STATUS_SURVEY_CHANGED = "surveyChanged";
    public static final String STATUS_SURVEY_CLOSED = "surveyClosed";

    public static final String FORCE_DOWNLOAD = "FORCE_DOWNLOAD";
    public static final String FORCE_UPLOAD = "FORCE_UPLOAD";

    /**
     * Question types; DESCRIPTION entries are skipped when looking for the first unanswered
     * question.
     */
    public static final String DESCRIPTION = "description";
    public static final String MULTICHOICE = "multichoice";
    public static final String SINGLECHOICE = "singlechoice";
    public static final String ESSAY = "essay";

    /**
     * Answer value that marks a question as unanswered.
     */
    public static final String MELRALOR_NULL = "MelralorNull";
    public static final String CLIENT_SOURCE = "MOBILE";

    //survey status
    public static final String NOT_ANSWERED = "not answered";
    /**
     * ANSWERED and ANSWERING pick the button text and list icon; any other status, NOT_ANSWERED
     * included, gets the start text and the pending icon.
     */
    public static final String ANSWERED = "answered";
    public static final String ANSWERING = "answering";
}
