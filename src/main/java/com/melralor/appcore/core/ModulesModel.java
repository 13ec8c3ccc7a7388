/*
 * Singleton map from module name to the JSON parsed from that module's asset file. setConfigModule
 * must run, and Constants.CONTEXT must be set, before the getters return anything but defaults.
 * Most getters go through getConfig, which falls back to the app entry and then to an empty
 * object, so they never see a null config. getClass instead reads only a registered module's own
 * entry.
 */
package com.melralor.appcore.core;

import android.graphics.Color;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

/**
 * The configuration of each module, read from its JSON asset. A module that is null or not
 * registered falls back to "app"; a colour missing from a module falls back to the "app" colour.
 */
public class ModulesModel {
    private static final String TAG = ModulesModel.class.getSimpleName();
    private static final String APP = "app";
    private static final int DEFAULT_COLOR = Color.parseColor("#333333");
    private static ModulesModel instance;
    private final HashMap<String, JSONObject> modules = new HashMap<>();

    public static synchronized ModulesModel getInstance() {
        if (instance == null) {
            instance = new ModulesModel();
        }
        return instance;
    }

    public void setConfigModule(String module, String assetFile) {
        // The \A delimiter makes the scanner return the whole file as one token, and an empty file
        // becomes an empty object.
        try (InputStream in = Constants.CONTEXT.getAssets().open(assetFile);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            modules.put(module, new JSONObject(scanner.hasNext() ? scanner.next() : "{}"));
        } catch (Exception e) {
            // A missing asset or bad JSON is only logged, which leaves any earlier entry for the
            // module in place.
            Log.e(TAG, "Cannot read the config of " + module + ": " + e.getMessage());
        }
    }

    private JSONObject getConfig(String module) {
        JSONObject config = module == null ? null : modules.get(module);
        if (config == null) config = modules.get(APP);
        return config != null ? config : new JSONObject();
    }

    public String getMelralorApp() {
        return getConfig(APP).optString("melralorApp", null);
    }

    public boolean hasAppBadge() {
        return getConfig(APP).optBoolean("appBadge", false);
    }

    /**
     * The class configured under "classes" of a registered module, or null.
     */
    public String getClass(String module, String key) {
        JSONObject config = module == null ? null : modules.get(module);
        JSONObject classes = config == null ? null : config.optJSONObject("classes");
        return classes == null || classes.isNull(key) ? null : classes.optString(key, null);
    }

    public String getHeaderBgImage(String module) {
        String image = getConfig(module).optString("header_background_image", "");
        // An empty string counts as unset, so the app image is used. When the module itself falls
        // back to app, both lookups read the same entry.
        return image.isEmpty() ? getConfig(APP).optString("header_background_image", "") : image;
    }

    public int getCustomColor(String module, String colorKey) {
        // The module's colours are tried first, then the app's. A module with no colors object,
        // whose app colors hold the key, gets the app colour. When neither has the key, the result
        // is #333333.
        for (JSONObject config : new JSONObject[]{getConfig(module), getConfig(APP)}) {
            JSONObject colors = config.optJSONObject("colors");
            if (colors != null && colors.has(colorKey)) {
                return Color.parseColor(colors.optString(colorKey));
            }
        }
        return DEFAULT_COLOR;
    }

    public JSONArray getJSONArrayConfig(String module, String key) {
        JSONArray array = getConfig(module).optJSONArray(key);
        return array != null ? array : new JSONArray();
    }
}
