/*
 * Keeps per-key login help text in memory and saves it through ModelFile. Each key maps to a small
 * map holding the text under howToLogin, a Boolean under isRefresh and a Date under lastUpdate.
 * getInstance creates the singleton, whose constructor loads any saved copy and adopts its map.
 * persistData writes the singleton back, and removeModel deletes the file and empties the map.
 * Getters that call checkIfKeyExists create a default entry for unknown keys, while setIsRefresh
 * and isRefresh need the key to exist already.
 */
package com.melralor.au.torrens.publicinfo.model;

import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class HowToLoginModel implements Serializable {

    private static final long serialVersionUID = 65848254070686305L;

    private static String TAG = HowToLoginModel.class.getSimpleName();
    private static String FILENAME = "HowToLoginModel.fwd";

    private HashMap<String, HashMap<String, Object>> howToLogin = new HashMap<>();

    private static HowToLoginModel sHowToLoginModel;

    private HowToLoginModel() {
        loadData();
    }

    public static HowToLoginModel getInstance() {
        if (sHowToLoginModel == null) {
            synchronized (HowToLoginModel.class) {
                sHowToLoginModel = new HowToLoginModel();
            }
        }
        return sHowToLoginModel;
    }

    /**
     * When a saved copy is found, the static field is pointed at it and its map is taken over.
     * getInstance then assigns the new instance to the same field, so the singleton ends up as the
     * fresh object holding the saved map.
     */
    private void loadData() {
        howToLogin = new HashMap<>();
        Object stored = ModelFile.read(FILENAME);
        if (stored != null) {
            sHowToLoginModel = (HowToLoginModel) stored;
            howToLogin = sHowToLoginModel.howToLogin;
        }
    }

    /**
     * Writes whatever the static field holds, which after getInstance is the instance that callers
     * use.
     */
    public void persistData() {
        ModelFile.write(FILENAME, sHowToLoginModel);
    }

    /**
     * Deletes the saved file, and the in-memory map is cleared too.
     */
    public void removeModel() {
        ModelFile.delete(FILENAME);
        howToLogin.clear();
    }

    /**
     * Replaces any earlier entry for the key, resetting isRefresh to false and setting lastUpdate
     * to now.
     */
    public void setHowToLogin(String key, String value) {
        HashMap<String, Object> howTotemp = new HashMap<String, Object>();
        howTotemp.put("howToLogin", value);
        howTotemp.put("isRefresh", false);
        howTotemp.put("lastUpdate", new Date());
        this.howToLogin.put(key, howTotemp);
    }

    public String getHowToLogin(String key) {
        // An unknown key gets a default entry whose text is null, so this method returns an empty
        // string for it rather than null.
        checkIfKeyExists(key);

        String result = (String) this.howToLogin.get(key).get("howToLogin");
        if (result != null) {
            return result;
        } else {
            return "";
        }

    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        this.howToLogin.get(key).put("lastUpdate", new Date());
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) this.howToLogin.get(key).get("lastUpdate");
    }

    /**
     * No default entry is made here, so the key must already exist, for example through
     * setHowToLogin or one of the checking getters.
     */
    public void setIsRefresh(String key, Boolean isRefresh) {
        this.howToLogin.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Same precondition as setIsRefresh. The stored value must also be a non-null Boolean, because
     * it is unboxed on return.
     */
    public boolean isRefresh(String key) {
        return (Boolean) this.howToLogin.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!this.howToLogin.containsKey(key)) {
            // The second put for howToLogin overwrites the first. A new entry therefore holds null
            // text, isRefresh false, and lastUpdate at the epoch (Date(0)), which is earlier than
            // any time setLastUpdate records.
            HashMap<String, Object> heigherEducationTemp = new HashMap<String, Object>();
            heigherEducationTemp.put("lastUpdate", new Date(0));
            heigherEducationTemp.put("howToLogin", "");
            heigherEducationTemp.put("isRefresh", false);
            heigherEducationTemp.put("howToLogin", null);
            this.howToLogin.put(key, heigherEducationTemp);
        }
    }

}
