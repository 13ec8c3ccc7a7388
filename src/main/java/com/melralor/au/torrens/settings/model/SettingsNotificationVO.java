/*
 * Serializable bean behind the settings checkbox dialog: the category text is shown, the id is
 * sent when saving, and the flag holds the current tick.
 */
package com.melralor.au.torrens.settings.model;

import java.io.Serializable;

/**
 * A notification category the user can switch on or off.
 */
public class SettingsNotificationVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String notificationId;
    private String notificationCategory;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationCategory() {
        return notificationCategory;
    }

    public void setNotificationCategory(String notificationCategory) {
        this.notificationCategory = notificationCategory;
    }

    /**
     * Defaults to false; the dialog writes each tick here through setIsChecked.
     */
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
