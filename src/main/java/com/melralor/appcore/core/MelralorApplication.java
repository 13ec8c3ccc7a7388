/*
 * Application subclass that stores itself and its context in statics during onCreate, opens the
 * package-named preferences that other classes read, and records the installed version code to
 * detect upgrades. Tracking calls reach melralorAnalytics only while ACTIVE_TRACKER is true and a
 * subclass has assigned the analytics object.
 */
package com.melralor.appcore.core;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.melralor.appcore.analytics.MelralorAnalytics;

import java.util.HashMap;
import java.util.Locale;

/**
 * Base application: sets Constants.CONTEXT and the user preferences before anything else runs, and
 * passes screens and events on to the analytics backend the app chose.
 */
public class MelralorApplication extends Application {
    public static String SETTINGS_LANG;
    public static boolean ACTIVE_TRACKER;
    public static SharedPreferences user;
    private static MelralorApplication instance;
    protected MelralorAnalytics melralorAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Constants.CONTEXT = this;
        user = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // A new version code raises the flag that ActivityMelralor reads once.
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // Using the current code as the default makes a first install compare equal, so only a
            // different stored code raises the flag. For example, stored 12 and installed 13 sets
            // it.
            if (user.getInt("versionCode", versionCode) != versionCode) {
                user.edit().putBoolean("com.melralor.app-updated", true).apply();
            }
            user.edit().putInt("versionCode", versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static MelralorApplication getInstance() {
        return instance;
    }

    public static Locale getAppLocale() {
        // With no language set, the locale falls back to English.
        return new Locale(SETTINGS_LANG != null ? SETTINGS_LANG : "en");
    }

    public void sendTracker(Activity activity, String screenName) {
        if (ACTIVE_TRACKER && melralorAnalytics != null) {
            // The screen is tagged with the stored profile, or public when none is stored.
            melralorAnalytics.sendScreen(activity, screenName, user.getString("profile", "public"));
        }
    }

    public void sendEvent(String eventName, HashMap<String, Object> data) {
        if (ACTIVE_TRACKER && melralorAnalytics != null) {
            melralorAnalytics.passMultipleDatatoAnalytics(eventName, data);
        }
    }
}
