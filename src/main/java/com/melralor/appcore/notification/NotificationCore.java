/*
 * Static entry points that fetch the notification list and post read marks to the backend, keep
 * the per-profile copy in NotificationCoreModel, and signal changes through one shared
 * ObservableObject tagged with EVENT. Syncs and marks read the user, profile and refresh settings
 * from the package-named preferences through Constants.CONTEXT. A mark is applied locally and
 * broadcast before the backend call, so badges update even offline. A list fetch replaces the
 * stored copy and broadcasts only on an OK reply.
 */
package com.melralor.appcore.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.appcore.utils.ObservableObject;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notification centre: fetches the signed-in user's notifications from the backend, keeps
 * their read state per item and category, and tells the observers (the dashboard's badges) each
 * time the counts change.
 */
public class NotificationCore {
    private static final String TAG = NotificationCore.class.getSimpleName();
    public static final String EVENT = "com.melralor.notification";
    private static final String MASHUP_LIST = "notificationGetListClient";
    private static final String MASHUP_MARK_READ = "notificationMarkReadClient";
    private static ObservableObject observableObject;

    /**
     * Created lazily under the class lock, so every caller shares one observable.
     */
    public static synchronized ObservableObject getObservableObject() {
        if (observableObject == null) {
            observableObject = new ObservableObject();
        }
        return observableObject;
    }

    public static void notifyUpdateCategories() {
        getObservableObject().modelNotificationUpdated(EVENT);
    }

    public static void syncNotifications(boolean force) {
        syncNotifications(force, Constants.CONTEXT);
    }

    /**
     * Fetches the list when forced, or when the last fetch is older than secondsToRefreshList.
     * Nothing is fetched while no user is signed in.
     */
    public static void syncNotifications(boolean force, Context context) {
        SharedPreferences user = getUser();
        long age = System.currentTimeMillis() - user.getLong("dateSyncNotifications", 0);
        // The interval comes from the device configuration in seconds and is compared in
        // milliseconds. A first sync sees an age of the whole epoch time and fetches.
        long maxAge = user.getLong("secondsToRefreshList", Constants.DEFAULT_SECONDS_TO_REFRESH_LIST) * 1000;
        if (user.getBoolean("login", false) && (force || age > maxAge) && MelralorTask.isConnectedToInternet(context)) {
            // The mashup name doubles as the action, so the finished task can tell a list reply
            // from a mark reply.
            new NotificationTask(context).executeTask(MASHUP_LIST, MASHUP_LIST, userParams(user));
        }
    }

    public static void markAllRead(String category) {
        markRead(category, null, null);
    }

    public static void markRead(String category, String itemId, String courseId) {
        SharedPreferences user = getUser();
        List<String> ids = NotificationCoreModel.getInstance().markRead(user.getString("profile", ""), category, itemId, courseId);
        // No unread item matched, so nothing is broadcast or sent.
        if (ids.isEmpty()) return;
        notifyUpdateCategories();
        // Offline, the read state stays local, and nothing here keeps it for a later send.
        if (MelralorTask.isConnectedToInternet(Constants.CONTEXT)) {
            HashMap<String, Object> params = userParams(user);
            params.put("ids", new JSONArray(ids));
            new NotificationTask(Constants.CONTEXT).executeTask(MASHUP_MARK_READ, MASHUP_MARK_READ, params);
        }
    }

    public static void highlightingIcon(HashMap<String, TextView> resources) {
        highlightingIcon(resources, null);
    }

    /**
     * Shows on each view the unread count of the category it is keyed by (of one course when
     * courseNC is set), hidden when there is none.
     */
    public static void highlightingIcon(HashMap<String, TextView> resources, String courseNC) {
        // A null map is ignored, and null views inside it are skipped.
        if (resources == null) return;
        String profile = getUser().getString("profile", "");
        for (Map.Entry<String, TextView> entry : resources.entrySet()) {
            TextView view = entry.getValue();
            if (view == null) continue;
            int unread = NotificationCoreModel.getInstance().getUnread(profile, entry.getKey(), courseNC);
            // Counts above 99 show as +99: 150 unread gives +99, and 0 hides the view.
            view.setText(unread > 99 ? "+99" : String.valueOf(unread));
            view.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private static SharedPreferences getUser() {
        return Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);
    }

    private static HashMap<String, Object> userParams(SharedPreferences user) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userNC", user.getString("userNC", ""));
        params.put("profile", user.getString("profile", ""));
        return params;
    }

    private static class NotificationTask extends MelralorTask {
        private String action;

        NotificationTask(Context context) {
            super(context);
        }

        @Override
        public boolean executeTask(String action, String mashupName, HashMap<String, Object> params) {
            // Kept on the instance because the reply callback has no other way to know which
            // mashup it answers.
            this.action = action;
            return callMashup(mashupName, params);
        }

        @Override
        public void mashupFinishedWithResponse(Object result) throws MelralorException {
            super.mashupFinishedWithResponse(result);
            JSONObject reply = response.optJSONObject("notificationResponse");
            // Mark-read replies are not inspected. Only an OK list reply changes stored state.
            if (!MASHUP_LIST.equals(action) || reply == null || !"OK".equals(JsonParser.getString(reply, "status", ""))) {
                return;
            }
            SharedPreferences user = getUser();
            JSONArray list = reply.optJSONArray("list");
            // A reply without a list stores an empty array, which clears the profile's
            // notifications.
            NotificationCoreModel.getInstance().setNotifications(user.getString("profile", ""), list != null ? list : new JSONArray());
            user.edit().putLong("dateSyncNotifications", System.currentTimeMillis()).apply();
            // Observers redraw only after the new list and the sync date are stored.
            notifyUpdateCategories();
        }

        @Override
        public void mashupFinishedWithError(Object result) {
            // Failures are only logged and the sync date does not advance, so the next unforced
            // sync tries again.
            Log.d(TAG, action + " failed: " + result);
        }
    }
}
