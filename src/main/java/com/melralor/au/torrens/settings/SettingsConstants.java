/*
 * Shared string constants: two action names for saving and fetching notification preferences, and
 * one preference key.
 */
package com.melralor.au.torrens.settings;

public class SettingsConstants {

    public static final String ACTION_SAVE_NOTIFICATION_PREFERENCES = "ACTION_SAVE_NOTIFICATION_PREFERENCES";
    public static final String ACTION_GET_NOTIFICATION_PREFERENCES = "ACTION_GET_NOTIFICATION_PREFERENCES";
    public static final String NOTIF_SAVE_USER_PREFERENCE = "notifSaveUserPreference";

}
