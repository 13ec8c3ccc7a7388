/*
 * Static helpers that wrap org.json lookups and parsing behind explicit defaults. The getters
 * check for a missing key and for JSON null first, so both give the caller's default. The parsers
 * catch JSONException and return empty containers, which getJSONObject and getJSONArray then read
 * by key.
 */
package com.melralor.appcore.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON reading: a missing key, a JSON null or text that does not parse gives the
 * default (or an empty object or array), never an exception.
 */
public class JsonParser {

    public static String getString(JSONObject object, String key, String defaultValue) {
        if (object == null || key == null || !object.has(key) || object.isNull(key)) {
            return defaultValue;
        }
        return object.optString(key, defaultValue);
    }

    public static boolean getBoolean(JSONObject object, String key, boolean defaultValue) {
        if (object == null || key == null || !object.has(key) || object.isNull(key)) {
            return defaultValue;
        }
        // optBoolean also accepts the text true or false. Any other value gives the default.
        return object.optBoolean(key, defaultValue);
    }

    public static JSONObject getJSONObject(String json, String key) {
        JSONObject object = createJSONObject(json).optJSONObject(key);
        return object != null ? object : new JSONObject();
    }

    public static JSONArray getJSONArray(String json, String key) {
        JSONArray array = createJSONObject(json).optJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    public static JSONObject createJSONObject(String json) {
        try {
            // A null string gives an empty object without parsing. Malformed text also gives an
            // empty object, so callers cannot tell the two cases apart.
            return json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONArray createJSONArray(String json) {
        try {
            return json == null ? new JSONArray() : new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
