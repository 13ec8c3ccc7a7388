/*
 * Caches social lists per key in a process-wide singleton and saves the whole object with
 * ModelFile under one file name. Each key maps to a small map that holds the list, an isRefresh
 * flag and a lastUpdate date. Creating the instance reads any stored copy, adopts its map and
 * clears its refresh flags, so the getters see earlier data. The list and date accessors create a
 * default entry for an unknown key, but the refresh accessors do not, so a key must be touched
 * first.
 */
package com.melralor.au.torrens.social.model;

import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class  SocialModel implements Serializable {


    private static final long serialVersionUID = 65848554070686305L;
    private static String TAG = SocialModel.class.getSimpleName();
    private static String FILENAME = "SocialModel.fwd";

    private HashMap<String, HashMap<String, Object >> socialList;


    private static SocialModel sLoginSocialModel;

    /**
     * The constructor may point sLoginSocialModel at the stored copy, but this assignment then
     * replaces it with the new object, which shares the stored map.
     */
    public static SocialModel getInstance(){
        if (sLoginSocialModel==null){
            synchronized (SocialModel.class) {
                sLoginSocialModel = new SocialModel();
            }
        }
        return sLoginSocialModel;
    }

    private SocialModel() {
        this.socialList =  new HashMap<>();
        loadData();
    }

    private void loadData() {
        socialList =  new HashMap<>();
        Object stored = ModelFile.read(FILENAME);
        if (stored != null) {
            sLoginSocialModel = (SocialModel) stored;
            socialList = sLoginSocialModel.socialList;
            ModelFile.clearRefreshFlags(socialList);
        }
    }

    public void persistData(){
        ModelFile.write(FILENAME, sLoginSocialModel);
    }


    public void removeModel(){
        ModelFile.delete(FILENAME);
        socialList.clear();
    }


    public void setSocialList(String key,List<SocialVO> socialList) {
        HashMap<String, Object> struct = new HashMap<>();
        struct.put("socialList",socialList);
        struct.put("isRefresh",false);
        struct.put("lastUpdate",new Date());
        this.socialList.put(key,struct);
    }

    public List<SocialVO> getSocialList(String key) {
        checkIfKeyExists(key);

        List<SocialVO> actual = (List<SocialVO>) this.socialList.get(key).get("socialList");
        // A null stored list gives a fresh empty list, which is not put back into the entry.
        if (actual ==null)
            actual = new ArrayList<>();

        return actual;
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        socialList.get(key).put("lastUpdate",new Date());
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) socialList.get(key).get("lastUpdate");
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        socialList.get(key).put("isRefresh",isRefresh);
    }

    public boolean getLastRefresh(String key) {
        // Unboxing throws NullPointerException if the key has no entry yet.
        return (Boolean) socialList.get(key).get("isRefresh");
    }


    private void checkIfKeyExists(String key){
        if(!socialList.containsKey(key)){
            HashMap<String, Object> struct = new HashMap<>();
            // The epoch date marks a default entry as older than any real update.
            struct.put("lastUpdate",new Date(0));
            struct.put("isRefresh",false);
            struct.put("socialList",null);
            socialList.put(key,struct);

        }
    }
}
