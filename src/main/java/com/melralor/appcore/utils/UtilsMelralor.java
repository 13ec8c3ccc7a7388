/*
 * Returns one id per app install: a random UUID made on the first call and stored in the app's
 * private preferences, so later calls and later launches return the same value.
 */
package com.melralor.appcore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.appcore.core.Constants;

import java.util.UUID;

public class UtilsMelralor {

    /**
     * The device's id: made once and kept in the preferences.
     */
    public static synchronized String getUUID() {
        SharedPreferences user = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);
        String uuid = user.getString("uuid", null);
        // synchronized keeps two threads from each making and storing a different id.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            user.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
