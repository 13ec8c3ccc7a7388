/*
 * Caches participant lists per type key in one process-wide object, each type holding its list, a
 * last-update date and a refresh flag. Construction loads any saved copy through ModelFile,
 * persistData writes it back, and removeModel deletes the file and empties the map.
 */
package com.melralor.au.torrens.participant.model;

import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ParticipantModel implements Serializable {

    private static final long serialVersionUID = -6537372145602247960L;
    /**
     * Volatile so the unlocked read in getInstance never sees a partly built instance.
     */
    private static volatile ParticipantModel sParticipantListModel;
    private HashMap<String, HashMap<String, Object>> participantList;
    private static String FILENAME = "ParticipantList.fwd";

    private ParticipantModel() {
        loadData();
    }

    public static ParticipantModel getInstance() {
        if (sParticipantListModel == null) {

            synchronized(ParticipantModel.class)
            {
                // Checked again under the lock so two threads that both passed the first check
                // still build only one instance.
                if (sParticipantListModel == null) {
                    sParticipantListModel = new ParticipantModel();
                }
            }
        }
        return sParticipantListModel;
    }

    private void loadData() {
        participantList = new HashMap<>();
        Object stored = ModelFile.read(FILENAME);
        if (stored != null) {
            // During construction the static field briefly holds the loaded copy; getInstance then
            // overwrites it with this new instance, which shares the loaded copy's map.
            sParticipantListModel = (ParticipantModel) stored;
            participantList = sParticipantListModel.participantList;
            ModelFile.clearRefreshFlags(participantList);
        }
    }

    public void persistData() {
        ModelFile.write(FILENAME, sParticipantListModel);
    }

    public void removeModel() {
        ModelFile.delete(FILENAME);
        participantList.clear();
    }

    public void setParticipantList(String type, List<ParticipantVO> list) {
        HashMap<String, Object> participantTypeList = new HashMap<>();
        participantTypeList.put("participantList", null);
        // A null list is stored as null, and getParticipantList turns it into an empty list.
        if (list != null) {
            participantTypeList.put("participantList", list);
        }
        participantTypeList.put("lastUpdate", new Date());
        participantTypeList.put("isRefresh", false);
        participantList.put(type, participantTypeList);
    }

    public List<ParticipantVO> getParticipantList(String type) {
        checkIfKeyExists(type);
        List list = (List) participantList.get(type).get("participantList");
        // The empty list is new on each call and is not stored, so adding to it changes nothing in
        // the cache.
        return list != null ?  (List<ParticipantVO>) list : new ArrayList<ParticipantVO>();
    }

    public Date getLastUpdate(String type) {
        checkIfKeyExists(type);
        return (Date) participantList.get(type).get("lastUpdate");
    }

    public void setLastUpdate(String type) {
        checkIfKeyExists(type);
        participantList.get(type).put("lastUpdate", new Date());
    }

    /**
     * Unlike the list and date methods this does not create a missing entry, so the type must
     * already exist or get(type) is null.
     */
    public void setLastRefresh(String type, Boolean refresh) {
        participantList.get(type).put("isRefresh", refresh);
    }

    public boolean getLastRefresh(String type) {
        // Unboxing fails if the flag was set to null.
        return (boolean) participantList.get(type).get("isRefresh");
    }


    private void checkIfKeyExists(String type) {
        if (!participantList.containsKey(type)) {
            HashMap<String, Object> participantTypeList = new HashMap<>();
            // Epoch time, so an unseen type reports 1970 as its last update, older than any real
            // update.
            participantTypeList.put("lastUpdate", new Date(0));
            participantTypeList.put("participantList", null);
            participantTypeList.put("isRefresh", false);
            participantList.put(type, participantTypeList);
        }
    }
}
