package com.melralor.au.torrens.utils;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes a model's serialized file in app-private storage, as the module models do.
 * Failures are only logged: a model that can't be read starts empty.
 */
public class ModelFile {
    private static final String TAG = ModelFile.class.getSimpleName();

    public static Object read(String fileName) {
        try (ObjectInputStream in = new ObjectInputStream(Constants.CONTEXT.openFileInput(fileName))) {
            return in.readObject();
        } catch (Exception e) {
            Log.d(TAG, "Cannot read " + fileName + ": " + e);
            return null;
        }
    }

    public static void write(String fileName, Serializable model) {
        try (ObjectOutputStream out = new ObjectOutputStream(Constants.CONTEXT.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(model);
        } catch (Exception e) {
            Log.e(TAG, "Cannot write " + fileName + ": " + e);
        }
    }

    /**
     * Clears the "isRefresh" (request in flight) flag of every entry read from a model's file: a
     * request running when the file was written ended with the app.
     */
    public static void clearRefreshFlags(Map<String, HashMap<String, Object>> entries) {
        for (HashMap<String, Object> entry : entries.values()) entry.put("isRefresh", false);
    }

    public static void delete(String fileName) {
        Constants.CONTEXT.deleteFile(fileName);
    }
}
