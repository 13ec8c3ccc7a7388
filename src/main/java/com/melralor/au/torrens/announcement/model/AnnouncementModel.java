/*
 * Keeps announcement lists in memory, keyed by list type, and saves the whole object to a file
 * through ModelFile. Each key maps to a small map holding the items, a last-update date and a
 * refresh flag. getInstance builds the single instance lazily under a class lock. Its constructor
 * takes over the stored model's map when the file can be read. Every getter and setter except
 * setAnnList first calls checkIfKeyExists, so an unknown list type gets a default entry instead of
 * a NullPointerException.
 */
package com.melralor.au.torrens.announcement.model;

import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AnnouncementModel implements Serializable {

	private static final long serialVersionUID = 5637846962633230043L;

	private static String TAG = AnnouncementModel.class.getSimpleName();
    private static String fileName = "AnnouncementModel.fwd";

	private HashMap<String, HashMap<String, Object>> annList = new HashMap<>();

	private static AnnouncementModel sAnnouncementModel;
	
	private AnnouncementModel() {
		loadData();
	}
	
	public static AnnouncementModel getInstance() {
        synchronized (AnnouncementModel.class) {
            if (sAnnouncementModel == null) {
                sAnnouncementModel = new AnnouncementModel();
            }
        }           
        return sAnnouncementModel;
	}
	
	/**
	 * When ModelFile returns a stored model, its map replaces the empty one, so lists saved before
	 * survive a restart, and that map is passed to ModelFile.clearRefreshFlags. A missing file
	 * gives null and leaves the map empty.
	 */
	private void loadData() {
		Object stored = ModelFile.read(fileName);
		if (stored != null) {
			sAnnouncementModel = (AnnouncementModel) stored;
			annList = sAnnouncementModel.annList;
			ModelFile.clearRefreshFlags(annList);
		}
	}
	
	/**
	 * Writes the static reference, so getInstance must have run first; the map saved is the one
	 * all getters and setters use.
	 */
	public void persistData() {
		ModelFile.write(fileName, sAnnouncementModel);
	}
	
	/**
	 * Empties the in-memory lists and deletes the file, so a later loadData finds no stored model
	 * and starts empty.
	 */
	public void removeModel() {
		ModelFile.delete(fileName);
		annList.clear();
	}

	/**
	 * Replaces any earlier entry for this type, stamps the current time and resets isRefresh to
	 * false. A null item list is stored as null, which getAnnList turns into an empty list.
	 */
	public void setAnnList(String listType, final List<AnnouncementVO> annItems) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("annList", null);
		if (annItems != null) {
			map.put("annList", annItems);
		}
		map.put("lastUpdate", new Date());
		map.put("isRefresh", false);
		if (annList != null){
			annList.put(listType, map);
		}
	}

	/**
	 * Returns the stored list itself. When none is stored, a new empty list is returned but not
	 * saved, so items added to it are lost.
	 */
	public List<AnnouncementVO> getAnnList(String listType) {
		checkIfKeyExists(listType);

		List<AnnouncementVO> annList = (List<AnnouncementVO>) this.annList.get(listType).get("annList");

		if (annList == null) {
			annList = new ArrayList<>();
		}

        return annList;
	}

	public Date getLastUpdate(String listType){
		checkIfKeyExists(listType);
		return (Date) annList.get(listType).get("lastUpdate");
	}

	public void setLastUpdate(String listType){
		checkIfKeyExists(listType);
		annList.get(listType).put("lastUpdate", new Date());
	}

	public void setLastRefresh(String listType, Boolean isLastRefresh){
		checkIfKeyExists(listType);
		annList.get(listType).put("isRefresh", isLastRefresh);
	}

	/**
	 * The flag is unboxed, so a null passed to setLastRefresh makes this call throw.
	 */
	public boolean getLastRefresh(String listType){
		checkIfKeyExists(listType);
		return (boolean) annList.get(listType).get("isRefresh");
	}

	private void checkIfKeyExists(String listType){
		if(!annList.containsKey(listType)) {
			HashMap<String, Object> map = new HashMap<>();
			// Date(0) is the epoch, so a type never set looks older than any real update.
			map.put("lastUpdate", new Date(0));
			map.put("annList", null);
			map.put("isRefresh", false);
			annList.put(listType, map);
		}
	}

}
