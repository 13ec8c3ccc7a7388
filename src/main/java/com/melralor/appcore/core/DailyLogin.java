package com.melralor.appcore.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Renews the session once a day, or at once when forced (the backend answered 401). Only one
 * renewal runs at a time.
 */
public class DailyLogin {
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;
    public static boolean isRefreshing = false;
    private final DailyLoginListener listener;

    public DailyLogin(DailyLoginListener listener) {
        this.listener = listener;
    }

    public void execute(boolean force, Context context) {
        SharedPreferences user = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean expired = System.currentTimeMillis() - user.getLong("dailyLogin", 0) > ONE_DAY;
        if (!isRefreshing && (force || expired)) {
            isRefreshing = true;
            listener.doLogin(this);
        }
    }

    public void finished() {
        isRefreshing = false;
    }
}
