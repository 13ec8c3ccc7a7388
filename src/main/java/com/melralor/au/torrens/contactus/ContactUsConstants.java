/*
 * Names of the contact and schedule clients, action strings, and the grouping settings the contact
 * list uses.
 */
package com.melralor.au.torrens.contactus;

public class ContactUsConstants {

	//Clients
	public static final String CONTACT_GET_CLIENT 	= "contactUsGetListClient";
	public static final String SCHEDULE_GET_WEEK_CLIENT	= "scheduleGetWeeklyClientV112";
	public static final String SCHEDULE_GET_GRID_CLIENT	= "scheduleGetScheduleClientV13";
	
	//Actions
	public static final String ACTION_GET_SCHEDULE_COURSE	= "ACTION_GET_SCHEDULE_COURSE";
	public static final String ACTION_GET_SCHEDULE_DASH	= "ACTION_GET_SCHEDULE_DASH";
	public static final String ACTION_GET_SCHEDULE_GRID	= "ACTION_GET_SCHEDULE_GRID";
	
	public static final String providerId ="providerId";
	
	
	public static String[] METHOD_TO_GROUP		= {"getAreaName"};
	/**
	 * Matches the two view types ContactUsAdapter reports; it is not final, so a change at run
	 * time changes that count.
	 */
	public static int TOTAL_GROUPED				= 2;
	
}
