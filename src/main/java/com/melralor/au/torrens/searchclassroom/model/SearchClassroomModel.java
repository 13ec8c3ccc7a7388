package com.melralor.au.torrens.searchclassroom.model;

import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton holding, per key, a map with "searchClassroomList", "lastUpdate" and "isRefresh". The
 * whole object is saved with Java serialization to app-private storage.
 */
public class SearchClassroomModel implements Serializable {

	/**
	 * Changing this makes files written before it unreadable. loadData then logs the error and
	 * starts empty.
	 */
	private static final long serialVersionUID = 9145581268123206465L;
	
	// SearchClassroomModel is created as a singleton.
	private static volatile SearchClassroomModel sSearchClassroomModel;
	
	private static String TAG = SearchClassroomModel.class.getSimpleName();
		 
	/**
	 * Renaming this leaves data already saved under the old name unread.
	 */
	private static String FILENAME = "SearchClassroom.fwd";

	// searchClassroomList is <Key, Value> where key would be the id, which would be passed to get, set the value
	private HashMap<String, HashMap<String, Object> > searchClassroomList = new HashMap<String, HashMap<String, Object> >();

	// Marking the constructor as private so that it can't be instantiated elsewhere apart from model
	private SearchClassroomModel() {
		loadData();
	}
	
	public static SearchClassroomModel getInstance() {
		if (sSearchClassroomModel == null) {
			synchronized (SearchClassroomModel.class) {
				if (sSearchClassroomModel == null) {
					sSearchClassroomModel = new SearchClassroomModel();
				}
			}
		}
		return sSearchClassroomModel;
	}

	/**
	 * Method which would reconstruct the in-memory data from the disk. This method is supposed to be private and
	 * be used internally by Model
	 */
	private void loadData() {
		// Opens the file through Constants.CONTEXT, so that context must be available before
		// the first getInstance. A missing file, as on first run, or a failed read leaves the
		// empty map from the field initializer.
		Object stored = ModelFile.read(FILENAME);
		if (stored != null) {
			sSearchClassroomModel = (SearchClassroomModel) stored;
			// Only the map is taken from the file. After the constructor returns, getInstance
			// overwrites the static field with this new instance.
			searchClassroomList = sSearchClassroomModel.searchClassroomList;
			ModelFile.clearRefreshFlags(searchClassroomList);
		}
	}
	
	/**
	 * Method to write all the data within the HashMaps. Making the exception to be handled within the Model so that
	 * calling method doesn't need to worry about handling it.
	 */
	public void persistData() {
		// Writes the static instance with its whole map. Every stored value must be
		// serializable, and a failure here is only logged.
		ModelFile.write(FILENAME, sSearchClassroomModel);
	}

	/**
	 * 	Overwrite the model file on disk and clear the in-memory data.
	 */
	public void removeModel() {
		// The next load then finds no file and starts empty.
		ModelFile.delete(FILENAME);
		searchClassroomList.clear();
	}
	
	/**
	 * setter method for the search list based on the key
	 * 
	 * @param searchClasroomList
     */
	public void setSearchClasroomList(String key, List<Building> searchClasroomList) {
		// Replaces any earlier entry for the key, resetting isRefresh to false and lastUpdate to
		// now. The list is stored by reference.
		HashMap<String, Object> subList = new HashMap<String, Object>();
		
		if (searchClasroomList == null) {
			// A stored null makes getSizeList return 0 and getSearchClasroomList return a new
			// empty list.
			subList.put("searchClassroomList", null);
		} else {
			subList.put("searchClassroomList", searchClasroomList);
		}
		
		subList.put("lastUpdate", new Date());
		subList.put("isRefresh", false);		
		this.searchClassroomList.put(key, subList);
	}

	/**
	 * Method to get the size of the searchClassroomList for a given key
	 * @param key
	 * @return
	 */
	public int getSizeList(String key) {
		// Reading an unknown key creates an empty entry for it as a side effect.
		checkIfKeyExists(key);
		List<Building> searchClassroomList = (List<Building>) this.searchClassroomList.get(key).get("searchClassroomList");
		if (searchClassroomList != null) {
			return searchClassroomList.size();
		} else {
			return 0;
		}
	}
	
	/**
	 * getter method for the search list based on the key
	 * @return list of buildings stored for the key, or an empty list
	 */
	public List<Building> getSearchClasroomList(String key) {
		checkIfKeyExists(key);
		List<Building> returnList = (List<Building>) this.searchClassroomList.get(key).get("searchClassroomList");
		if (returnList != null) {
			return returnList;
		} else {
			// This empty list is not stored, so adding to it does not change the model.
			return new ArrayList<Building>();
		}
	}
	
	/**
	 * getter method for the very last time when the search classroom data was updated
	 * based on key
	 * @return
     */
	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		return (Date) this.searchClassroomList.get(key).get("lastUpdate");
	}

	/**
	 * setter method for the very last time when the search classroom data was updated
	 * based on key, set to now
	 */
	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		this.searchClassroomList.get(key).put("lastUpdate", new Date());
	}
	
	/**
	 * setter method for the very last time when the search classroom data was updated
	 * based on key
	 */
	public void setLastUpdate(String key, Date date) {
		checkIfKeyExists(key);
		this.searchClassroomList.get(key).put("lastUpdate", date);
	}
	
	/**
	 * Method to check if an entry with the supplied key exists, if not, create
	 * @param key
	 */
	private void checkIfKeyExists(String key) {
		if (!searchClassroomList.containsKey(key)) {
			HashMap<String, Object> home = new HashMap<String, Object>();
			// Date(0), the epoch, marks an entry never filled. It is older than any real update
			// time.
			home.put("lastUpdate", new Date(0));
			home.put("searchClassroomList", null);
			home.put("isRefresh", false);
			searchClassroomList.put(key, home);
		}
	}
	
	/**
	 * Method to set the last refresh value in the model for a given key
	 * @param key
	 * @param isRefresh
	 */
	public void setLastRefresh(String key, Boolean isRefresh) {
		// The key must already exist through a setter or getter; otherwise get returns null and
		// this throws.
		this.searchClassroomList.get(key).put("isRefresh", isRefresh);
	}
	
	/**
	 * Method to get the last refresh value in the model for a given key
	 * @param key
	 * @return
	 */
	public boolean getLastRefresh(String key) {
		// The key must already exist; for an unknown key get returns null and this throws.
		return (Boolean) this.searchClassroomList.get(key).get("isRefresh");
	}
	
}
