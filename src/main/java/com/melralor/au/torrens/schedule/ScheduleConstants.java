/*
 * Holds action names, server method names, row types and grouping settings for the schedule
 * screens; TYPE ordinals double as the adapter's view types.
 */
package com.melralor.au.torrens.schedule;

public class ScheduleConstants {
	
	public static final String ACTION_GET_SCHEDULE_DASH 	= "ACTION_GET_SCHEDULE_DASH";
	public static final String ACTION_GET_SCHEDULE_COURSE	= "ACTION_GET_SCHEDULE_COURSE";
	public static final String ACTION_GET_SCHEDULE_GRID     = "ACTION_GET_SCHEDULE_GRID";
	
	public static final String SCHEDULE_GET_WEEK_CLIENT 	= "scheduleGetWeeklyClient";
	public static final String SCHEDULE_GET_COURSE_CLIENT 	= "scheduleByCourseGetListClient";
    /**
     * The grid uses the same server method as the weekly view.
     */
    public static final String SCHEDULE_GET_GRID_CLIENT 	= "scheduleGetWeeklyClient";

    public static final String SETTINGS_LANG      = "SETTINGS_LANG";

    public enum TYPE {
        DASH,
        COURSE
    }

    /**
     * Equals the number of TYPE values and is the adapter's view type count.
     */
    public static int TOTAL_GROUPED = 2;
    public static String[] METHOD_TO_GROUP = {"getDay"};
}
