/*
 * Holds shared string keys, action names and grouping settings for the grades screens, plus an
 * enum of the screen kinds.
 */
package com.melralor.au.torrens.grades.model;

public class GradesConstants {
	public final static String TAB_ACTIVITIES = "ACTIVITIES";
	public final static String TAB_STUDENT = "STUDENT";

	/**
	 * Each action's value equals its constant name.
	 */
	public final static String ACTION_GET_GRADES_BY_STU = "ACTION_GET_GRADES_BY_STU";
	public final static String ACTION_GET_GRADES_BY_ACT = "ACTION_GET_GRADES_BY_ACT";

	public final static String GRADES_GRD_BY_COURSE_CLIENT = "gradesGetGradesByCourse";
	public final static String GRADES_LIST_BY_COURSE_RESP = "response";
	public final static String GRADES_LIST_BY_COURSE_RESP_LIST = "gradesList";
	public final static String ACTION_GET_GRADES = "ACTION_GET_GRADES";

	public final static String ACTION_GET_ACTIVITIES = "ACTION_GET_ACTIVITIES";
	/**
	 * The activities and students responses share the key "gradesResponse", as
	 * GRADES_STUDENTS_LIST_RESP below shows.
	 */
	public final static String GRADES_ACTIVITIES_LIST_RESP = "gradesResponse";
	public final static String GRADES_ACTIVITIES_CLIENT = "gradesGetActivityListClient";

	public final static String ACTION_GET_STUDENTS = "ACTION_GET_STUDENTS";
	public final static String GRADES_STUDENTS_LIST_RESP = "gradesResponse";
	public final static String GRADES_STUDENTS_LIST_RESP_LIST = "list";
	public final static String GRADES_STUDENTS_CLIENT = "gradesGetStudentListClient";

	public final static String GRADES_GRD_BY_ACT_CLIENT = "gradesGetGradesByActivityClient";

	public static final String IMAGE_URL_SMALL = "imageIconURL";
	public final static String ACTIVITY_ID = "activityId";
	public final static String USER_ID = "userId";
	public final static String USER_FULLNAME = "fullName";
	public final static String KEY_MODULE = "event";
	public final static String KEY_ACTIVITY = "activity";
	public final static String KEY_STUDENT = "student";
	// this method should exist in GradesVO to filter the list
	public static String METHOD_TO_FILTER = "getGradeGroup";

	/**
	 * These strings name no-argument getters of GradesVO, such as getGradeGroup. A rename of that
	 * getter is not caught by the compiler, and a by-name lookup like GradesModel.getMethodResult
	 * then quietly returns "".
	 */
	public static String[] METHOD_TO_GROUP = new String[] { "getGradeGroup" };
	/**
	 * Unlike the keys above, this field and the two method-name fields are not final, so any code
	 * can reassign them at runtime.
	 */
	public static int TOTAL_GROUPED = 2;

	public enum TYPE {
		STUDENT_COURSE, PROFESSOR_COURSE, PROFESSOR_ACTIVITIES, PROFESSOR_STUDENTS, ACTIVITY_DETAIL, STUDENT_DETAIL
	}

}
