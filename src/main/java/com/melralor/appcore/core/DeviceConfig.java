/*
 * Decides whether the stored device configuration is stale and, if so, runs a mashup task whose
 * reply is copied into the app's package-named preferences. syncDeviceConfig reads the last save
 * time and the refresh interval from those same preferences, so each successful reply also sets
 * the interval used by the next check. The task writes nothing unless the reply holds a
 * deviceConfigResponse with status OK, and an error is only logged.
 */
package com.melralor.appcore.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Fetches the device configuration from the backend and stores what the app reads of it: the web
 * links ("urls"), secondsToRefreshList, showAlertSupportBadge and classroomBaseURL. It is fetched
 * when forced, or when the stored copy is older than secondsToRefreshList.
 */
public class DeviceConfig {
    private static final String TAG = DeviceConfig.class.getSimpleName();
    private static final String MASHUP = "deviceConfigGetClient";
    private static final String KEY_DATE = "dateDeviceConfig";

    public void syncDeviceConfig(boolean force, ActivityMelralor activity) {
        SharedPreferences user = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        long age = System.currentTimeMillis() - user.getLong(KEY_DATE, 0);
        // The interval is stored in seconds and compared in milliseconds: with the default 300 the
        // copy is stale after 300000 ms. Before the first save KEY_DATE reads 0, so the age is the
        // whole epoch time and any check fetches.
        long maxAge = user.getLong("secondsToRefreshList", Constants.DEFAULT_SECONDS_TO_REFRESH_LIST) * 1000;
        if ((force || age > maxAge) && MelralorTask.isConnectedToInternet(activity)) {
            new DeviceConfigTask(activity).executeTask(null, MASHUP, new HashMap<String, Object>());
        }
    }

    private static class DeviceConfigTask extends MelralorTask {

        DeviceConfigTask(Context context) {
            super(context);
            forceToResponse = true;
        }

        @Override
        public boolean executeTask(String action, String mashupName, HashMap<String, Object> params) {
            return callMashup(mashupName, params);
        }

        @Override
        public void mashupFinishedWithResponse(Object result) throws MelralorException {
            super.mashupFinishedWithResponse(result);
            JSONObject config = response.optJSONObject("deviceConfigResponse");
            if (config == null || !"OK".equals(JsonParser.getString(config, "status", ""))) return;
            SharedPreferences.Editor editor = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit();
            JSONObject urls = config.optJSONObject("urls");
            if (urls != null) editor.putString("urls", urls.toString());
            // A reply without secondsToRefreshList resets the interval to the default rather than
            // keeping the stored one.
            editor.putLong("secondsToRefreshList", config.optLong("secondsToRefreshList", Constants.DEFAULT_SECONDS_TO_REFRESH_LIST));
            editor.putString("showAlertSupportBadge", JsonParser.getString(config, "showAlertSupportBadge", "false"));
            editor.putString("classroomBaseURL", JsonParser.getString(config, "classroomBaseURL", ""));
            // The date goes into the same edit as the values, so it advances only when the rest of
            // the configuration is stored too.
            editor.putLong(KEY_DATE, System.currentTimeMillis());
            editor.apply();
        }

        @Override
        public void mashupFinishedWithError(Object result) {
            Log.d(TAG, "Device configuration not updated: " + result);
        }
    }
}
