package com.melralor.appcore.core;

import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The session can only be renewed by the user signing in again: the requests that wait are
 * dropped, the session is closed, and the app starts again on its public side, which shows
 * daily_login_message.
 */
public class DailyLoginImpl implements DailyLoginListener {
    private final ActivityMelralor activity;

    public DailyLoginImpl(ActivityMelralor activity) {
        this.activity = activity;
    }

    @Override
    public void doLogin(DailyLogin caller) {
        NetworkQueue.getInstance().clear();
        SharedPreferences user = activity.getSharedPreferences(activity.getPackageName(), 0);
        user.edit().putBoolean("login", false).putBoolean("showAlertDaily", true).commit();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        caller.finished();
    }
}
