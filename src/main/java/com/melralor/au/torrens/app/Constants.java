/*
 * Holds string keys, URLs, request codes and flags shared across the app. Most are public static
 * final, but resolutionRequestCode, LOCATION_FILTER, UPDATE_INTERVAL and FASTEST_INTERVAL are
 * plain statics that any class can reassign at run time.
 */
package com.melralor.au.torrens.app;

/**
 * Constants Class
 */

public class Constants {
	public static final String SECRET_KEY = "<SECRET_KEY>";
	public static final String  APP_KEY="<APP_KEY>";
	public static final String USER_ID_WALDEN="userIdWalden";
	public static final String URL_CLIENT="https://www.university.example/";
	public static final String SERVER="https://api.server.example";
	public static final String PROJECT_NAME = "AUMooestroTorrens";
	public static final String ZUBRON_VERSION="1.0";
	public static final String SETTINGS_LANG="SETTINGS_LANG";
	public static final String SENDER_ID ="<SENDER_ID>";
	public static final String ABOUT_US_GET_LIST="aboutUsClient";
	/**
	 * Starts at 1001, the same value as GPS_REQUEST, so a result handler cannot tell the two apart
	 * by code alone.
	 */
	public static int resolutionRequestCode = 1001;
	public static final int GPS_REQUEST = 1001;
	public static String LOCATION_FILTER ="LocationFilterData";
	public static final String KEY_WELCOME_BUTTON = "welcomeButton";
	public static final String KEY_WELCOME_BUTTON_MINI = "publicDash";
	public static final String KEY_WELCOME_BUTTON_LOGIN = "publicLogin";
	public static final String KEY_TERM_CODE = "termCode";
	public static final String KEY_SOURCE_PUBLIC_DASH = "sourcePublicDash";
	public static final String FLEXIBLE_ONLINE = "FLEXIBLE/ONLINE";
	public static final String TYPE = "type";
	public static final String TYPE_NORMAL = "normal";
	/**
	 * Short codes for notification types, kept next to TYPE and TYPE_NORMAL.
	 */
	public static final String NOTIF_TICKET = "tck";
	public static final String NOTIF_PROGRAMS = "pro";
	public static final String NOTIF_SCHOLARSHIP = "shp";

    public static final String URL_EMAIL_STUDENT = "url";
	public static final String LECTIVE_YEAR = "lectiveYearId";
	public static final String OFFICE365_CLIENT_ID = "office365ClientId";
	public static final String OFFICE365_URL = "office365Url";
	public static final String EMAIL = "email";
	public static int UPDATE_INTERVAL = 10000; // refresh operation intervales
    /**
     * Set below UPDATE_INTERVAL: 3000 against 10000.
     */
    public static int FASTEST_INTERVAL = 3000;
    /**
     * Both flags are compile-time false, so branches guarded by them are turned off here.
     */
    public static final boolean HAS_PUBLIC_ROLE	= false;
	public static final boolean ZUBRON_HAS_SESSIONS = false;
    public static final String URL_CLASSROOM = "classroomBaseURL";

	public static final String SCHOLARSHIP_GET_LIST="scholarshipClient";

}
