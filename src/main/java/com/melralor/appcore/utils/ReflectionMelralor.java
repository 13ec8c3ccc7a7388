package com.melralor.appcore.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

/**
 * Reaches app classes by name, so the core library needs no compile-time link to them.
 */
public class ReflectionMelralor {
    private static final String TAG = ReflectionMelralor.class.getSimpleName();

    public static Class<?> getClass(String className) {
        try {
            return className == null ? null : Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "Class not found: " + className);
            return null;
        }
    }

    /**
     * The value of a static field as text, or "" when the class or field is missing.
     */
    public static String getConstant(String className, String field) {
        try {
            Object value = Class.forName(className).getField(field).get(null);
            return value != null ? value.toString() : "";
        } catch (Exception e) {
            Log.d(TAG, "Constant not found: " + className + "." + field);
            return "";
        }
    }

    public static boolean getBooleanConstant(String className, String field) {
        return Boolean.parseBoolean(getConstant(className, field));
    }

    /**
     * Starts the named activity with content under the "com.melralor.content" extra. An unknown
     * class is logged and nothing starts.
     */
    public static void startActivity(Context context, String className, HashMap<String, Object> content) {
        Class<?> activity = getClass(className);
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(context, activity);
        if (content != null) {
            intent.putExtra("com.melralor.content", content);
        }
        context.startActivity(intent);
    }
}
