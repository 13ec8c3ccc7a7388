package com.melralor.appcore.notification.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notifications per profile, kept in the preferences. Each one is a JSON object with
 * id, category, title, message, date, read and courseId.
 */
public class NotificationCoreModel {
    private static final String PREFS = "com.melralor.notification";
    private static NotificationCoreModel instance;

    public static synchronized NotificationCoreModel getInstance() {
        if (instance == null) {
            instance = new NotificationCoreModel();
        }
        return instance;
    }

    public synchronized JSONArray getNotifications(String profile) {
        return JsonParser.createJSONArray(store().getString(profile, "[]"));
    }

    public synchronized void setNotifications(String profile, JSONArray notifications) {
        store().edit().putString(profile, notifications.toString()).apply();
    }

    public void removeAll() {
        store().edit().clear().apply();
    }

    private static SharedPreferences store() {
        return Constants.CONTEXT.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getTotalUnread(String profile) {
        return getUnread(profile, null, null);
    }

    public int getUnreadByCategory(String profile, String category) {
        return getUnread(profile, category, null);
    }

    /**
     * Unread notifications of the category (all when null), of one course when courseId is set.
     */
    public int getUnread(String profile, String category, String courseId) {
        int count = 0;
        JSONArray notifications = getNotifications(profile);
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject item = notifications.optJSONObject(i);
            if (item != null && !item.optBoolean("read") && matches(item, category, null, courseId)) count++;
        }
        return count;
    }

    /**
     * Marks read the unread notifications of the category, narrowed to one item and one course
     * when those are set, and returns their ids.
     */
    public synchronized List<String> markRead(String profile, String category, String itemId, String courseId) {
        List<String> ids = new ArrayList<>();
        JSONArray notifications = getNotifications(profile);
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject item = notifications.optJSONObject(i);
            if (item != null && !item.optBoolean("read") && matches(item, category, itemId, courseId)) {
                try {
                    item.put("read", true);
                } catch (Exception e) {
                    continue;
                }
                ids.add(item.optString("id"));
            }
        }
        setNotifications(profile, notifications);
        return ids;
    }

    private static boolean matches(JSONObject item, String category, String itemId, String courseId) {
        return (category == null || category.equals(item.optString("category")))
                && (itemId == null || itemId.equals(item.optString("id")))
                && (courseId == null || courseId.equals(item.optString("courseId")));
    }
}
