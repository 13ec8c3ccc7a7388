/*
 * Sends screen views and custom events from the app's analytics interface to Firebase Analytics. A
 * screen view sets the current screen and also stores the profile as the "role" user property. An
 * event call copies a map into a Bundle of string values and logs it under the event name. Both
 * methods reuse the one Firebase instance fetched in the constructor.
 */
package com.melralor.appcore.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralor.appcore.core.MelralorApplication;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalyticsMelralor implements MelralorAnalytics {
    private static final String TAG = FirebaseAnalyticsMelralor.class.getSimpleName();

    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnalyticsMelralor(MelralorApplication app) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
    }

    public void sendScreen(Activity activity, String screenName, String profile) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
        mFirebaseAnalytics.setUserProperty("role", profile);
        Log.d(TAG, "TRACKER SCREEN: " + screenName + " - TRACKER PROFILE: " + profile);
    }

    public void passMultipleDatatoAnalytics(String eventName, HashMap<String, Object> data) {
        Bundle bundle = new Bundle();

        for (Map.Entry<String, Object> entry : data.entrySet()){
            // Each value is stored through toString, so numbers and booleans arrive in Firebase as
            // strings; a null value throws NullPointerException, and then no event is logged.
            bundle.putString(entry.getKey(), entry.getValue().toString());
        }

        mFirebaseAnalytics.logEvent(eventName, bundle);
        Log.d(TAG, "FA Bundle: " + bundle);
    }
}
