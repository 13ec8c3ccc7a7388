/*
 * Shared keys, action names and remote client names for the announcement screens.
 */
package com.melralor.au.torrens.announcement;

public class AnnouncementConstants {
    /**
     * Selects which fragment AnnouncementActivity shows. DASH, COURSE and NEW each get a fragment,
     * while DETAIL gets none.
     */
    public enum TYPE{DASH,COURSE,NEW,DETAIL};
    /**
     * Argument key under which AnnouncementDashDetailFragment expects the AnnouncementVO it
     * displays.
     */
    public static final String KEY_ANNOUNCEMENT = "announcement";
    public static final String ACTION_GET_ANN_LIST = "ACTION_GET_ANN_LIST";
    public static final String ACTION_GET_DASH_ANN_LIST = "ACTION_GET_DASH_ANN_LIST";
    public static final String DISCUSSION_ID = "discussion_id";
    public static final String COURSE_NAME = "course_name";
    public static final String DESCRIPTION = "description";
    public static final String SUBJECT = "subject";
    public static final String ANN_GET_LIST_BY_USER_CLIENT = "annGetListByUserClient";
    public static final String ANN_LIST = "annList";
    public static final String ANN_LIST_RESPONSE = "annListResponse";
    public static final String ANN_RESPONSE = "annResponse";
    public static final String ANN_SOURCE = "annSource";
    public static final String ANN_GET_LIST_BOTH_SOURCES_FOR_CLIENT = "annGetListBothSourcesForCourseClient";
    public static final String CODE_TO_DISPLAY = "courseCodeDisplay";
    /**
     * The detail fragment passes this action together with ANN_MARK_READ_CLIENT to
     * AnnouncementTask.executeTask to mark an announcement as read.
     */
    public static final String ACTION_MARK_READ = "ACTION_MARK_READ";
    public static final String ANN_MARK_READ_CLIENT = "markAnnouncementAsReadClient";
    public static final String ANN_NEW_CLIENT = "annBBNewClientV2";
    public static final String ACTION_NEW_ANN_COURSE = "ACTION_NEW_ANN_COURSE";
    public static final String ACTION_NEW_ANN_DASH = "ACTION_NEW_ANN_DASH";
}
