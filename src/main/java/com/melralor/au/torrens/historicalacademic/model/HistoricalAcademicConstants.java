/*
 * String constants and one enum shared by the academic history screens: action names, client and
 * response keys, keys for user and activity fields, tab names and bundle keys. The class holds no
 * logic; other code reads these values to build requests, parse responses and pass data between
 * screens.
 */
package com.melralor.au.torrens.historicalacademic.model;

public class HistoricalAcademicConstants {

    public static final String ACTION_GET_STUDENTS = "ACTION_GET_STUDENTS";
    public static final String ACTION_GET_ACTIVITIES = "ACTION_GET_ACTIVITIES";
    public static final String ACTION_GET_GRADES_BY_ACT = "ACTION_GET_GRADES_BY_ACT";
    public static final String ACTION_GET_GRADES_BY_STU = "ACTION_GET_GRADES_BY_STU";
    public static final String ACTION_GET_HISTORICAL_ACADEMIC = "ACTION_GET_HISTORICAL_ACADEMIC";
    /**
     * Unlike the constants around them, these three fields are not final, so any class can
     * reassign them at runtime.
     */
    public static String METHOD_TO_FILTER = "getGradeGroup";
    public static String[] METHOD_TO_GROUP = {"getCourseName"};
    public static int TOTAL_GROUPED = 2;

    public static final String GRADES_ACTIVITIES_CLIENT = "gradesGetActivityListClient";
    public static final String GRADES_STUDENTS_CLIENT = "gradesGetStudentListClient";
    public static final String GRADES_GRD_BY_ACT_CLIENT = "gradesGetGradesByActivityClient";
    public static final String HISTORICAL_ACADEMIC_BY_COURSE_CLIENT = "gradesGetAcademicRecordsClient";
    /**
     * Both response keys hold the same value, "gradesResponse", so either name looks up the same
     * field.
     */
    public static final String GRADES_ACTIVITIES_LIST_RESP = "gradesResponse";
    public static final String GRADES_STUDENTS_LIST_RESP = "gradesResponse";
    public static final String GRADES_STUDENTS_LIST_RESP_LIST = "list";
    public static final String GRADES_LIST_BY_COURSE_RESP = "response";
    public static final String GRADES_LIST_BY_COURSE_RESP_LIST = "gradesList";


    public static final String USER_ID = "userId";
    public static final String USER_FULLNAME = "fullName";
    public static final String IMAGE_URL_SMALL = "imageIconURL";
    public static final String ACTIVITY_ID = "activityId";

    public static final String TAB_STUDENT = "STUDENT";
    public static final String TAB_ACTIVITIES = "ACTIVITIES";
    /**
     * Kinds of list or detail view, split by student or professor role.
     */
    public enum TYPE {STUDENT_COURSE, PROFESSOR_COURSE, PROFESSOR_ACTIVITIES, PROFESSOR_STUDENTS, ACTIVITY_DETAIL, STUDENT_DETAIL};
    public static final String KEY_STUDENT = "student";
    public static final String KEY_ACTIVITY = "activity";
    public static final String KEY_MODULE = "event";

}
