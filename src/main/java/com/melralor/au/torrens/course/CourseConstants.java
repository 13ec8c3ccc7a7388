/*
 * Holds the keys, filter values and getter names that the course screens share, plus the number of
 * list levels that CourseAdapter uses as its view type count. Key strings such as COURSE_ID must
 * match on both sides wherever they are written and read.
 */
package com.melralor.au.torrens.course;

public class CourseConstants {

    public enum TYPE {
        DASH, NO_DASH
    }

    public final static String COURSE_LIST_RESPONSE = "subjectListResponse";
    public final static String COURSE_LIST = "subjectList";
    public final static String COURSE_ID = "courseId";
    public final static String PROGRAM_ID = "programId";

    public final static String PERIODNUM = "periodNum";
    public final static String PERIOD = "period";
    public final static String SECTION_ID = "sectionId";
    public final static String SYSID = "systemId";
    public final static String SUBJECT_CODE = "subjectCode";
    public final static String COURSE_NAME = "courseName";
    public final static String SUB_SEC = "subjectSection";
    public final static String SUBJECT_TYPE = "subjectType";
    /**
     * These name CourseVO getters by string, such as getCourseName and getPeriod, so renaming
     * those methods would not be caught by the compiler. They are not final, so other code may
     * reassign them.
     */
    public static String METHOD_TO_FILTER = "getPeriod";
    public static String[] METHOD_TO_GROUP = {"getCourseName", "getPeriod"};
    public final static String COURSE_ID_BB = "courseIdBB";
    public final static String COURSE_DATA = "courseData";
    public final static String COURSE_LMS = "courseIdLMS";
    public final static String FILTER_ACTUAL = "ACTUAL";
    public final static String FILTER_PAST = "PAST";
    public final static String KEY_COURSE = "course";
    /**
     * KEY_MODULE and KEY_COURSE both hold "course", so either one reads the same entry.
     */
    public final static String KEY_MODULE = "course";

    public final static String KEY_CLASS = "class";


    public final static String TYPE_DASH = "TYPE_DASH";
    public final static String TYPE_NO_DASH = "TYPE_NO_DASH";
    public final static String TYPE_PROGRAM = "TYPE_PROGRAM";

    //When using Course by Professor
    public final static String KEY_COURSE_PROFESSOR = "courseprofessor";
    public static String[] METHOD_TO_GROUP_PROF = {"getProgramName"};
    public static String METHOD_TO_FILTER_PROF = "getProgramName";

    public final static String COURSE_GET_LIST_CLIENT = "subjectGetListClient";
    /**
     * CourseAdapter returns this as its view type count, so it must stay above the highest item
     * level (now 2).
     */
    public static int TOTAL_GROUPED = 3;
}
