/*
 * Holds fixed string keys, a client name and getter-name lists for the classroom search; all
 * fields are static, but only the six String keys are final.
 */
package com.melralor.au.torrens.searchclassroom;

/**
 * This class holds the search classroom keys and grouping constants
 */
public class SearchClassroomConstants {
    public static final String GET_CLASSROOM = "GET_CLASSROOM";
    public static final String KEY_BUILDING = "KEY_BUILDING";
    public static final String KEY_PLAN = "KEY_PLAN";
    public static final String KEY_CLASS = "KEY_CLASS";
    public static final String KEY_CLASSROOM = "com.melralor.losandes.classroom";

    public static final String SEARCH_CLASSROOM_CLIENT = "searchClassroomGetClassroomListClient";
    public static int TOTAL_GROUPED = 3;
    /**
     * Getter names are stored as plain strings, building name before plan name. METHOD_TO_FILTER
     * repeats the second name, so renaming that getter means changing both.
     */
    public static String[] METHOD_TO_GROUP = {
            "getBuildingName",
            "getBuildingPlanName"
    };

    public static String METHOD_TO_FILTER = "getBuildingPlanName";
}
