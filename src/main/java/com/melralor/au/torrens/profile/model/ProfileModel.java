/*
 * Caches profiles by key together with the time each was stored, in memory and in one serialized
 * file read on the first getInstance. setProfile stamps the current time, persistData writes both
 * maps, and removeModel empties them and deletes the file.
 */
package com.melralor.au.torrens.profile.model;

import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Per-key cache of the user's profile and when it was fetched, kept in one serialized file.
 */
public class ProfileModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String FILENAME = "ProfileModel.fwd";
    private static ProfileModel instance;
    private final HashMap<String, ProfileVO> profiles = new HashMap<>();
    private final HashMap<String, Date> lastUpdates = new HashMap<>();

    public static synchronized ProfileModel getInstance() {
        if (instance == null) {
            Object stored = ModelFile.read(FILENAME);
            instance = stored instanceof ProfileModel ? (ProfileModel) stored : new ProfileModel();
        }
        return instance;
    }

    public void persistData() {
        ModelFile.write(FILENAME, this);
    }

    public void removeModel() {
        profiles.clear();
        lastUpdates.clear();
        ModelFile.delete(FILENAME);
    }

    /**
     * The stored profile, or null when none was fetched.
     */
    public ProfileVO getProfile(String key) {
        return profiles.get(key);
    }

    public void setProfile(String key, ProfileVO profile) {
        // Overwrites any earlier profile for the key. A null profile is stored as well and then
        // reads back as null.
        profiles.put(key, profile);
        lastUpdates.put(key, new Date());
    }

    public Date getLastUpdate(String key) {
        Date date = lastUpdates.get(key);
        // A key that was never stored gets epoch 0, so any age check treats it as long expired.
        return date != null ? date : new Date(0);
    }
}
