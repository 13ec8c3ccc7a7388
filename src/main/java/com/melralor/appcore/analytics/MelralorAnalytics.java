/*
 * Contract for analytics back ends: record a screen with a user profile, and log a named event
 * with key-value data.
 */
package com.melralor.appcore.analytics;

import android.app.Activity;

import java.util.HashMap;

public interface MelralorAnalytics {
    void sendScreen(Activity activity, String screenName, String profile);
    void passMultipleDatatoAnalytics(String eventName, HashMap<String, Object> data);
}
