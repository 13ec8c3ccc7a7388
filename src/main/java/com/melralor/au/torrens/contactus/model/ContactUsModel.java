/*
 * Holds the contact data for every key in one process-wide object, persisted by serializing the
 * whole instance through ModelFile. Each key maps to a small map of named slots: the flat and
 * expandable lists, a lastUpdate date and an isRefresh flag. Getters that go through
 * checkIfKeyExists create a default entry on first use. The refresh-flag accessors do not create
 * one, so callers must touch the key first.
 */
package com.melralor.au.torrens.contactus.model;

import com.melralor.au.torrens.contactus.ContactUsConstants;
import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ContactUsModel implements Serializable {

	private static final long serialVersionUID = 9145238612123206465L;
	private static String TAG = ContactUsModel.class.getSimpleName();

	/**
	 * Storage file name passed to ModelFile for read, write and delete.
	 */
	private static String FILENAME = "ContactUsModel.fwd";
	/**
	 * Key to slot map; the slot names are the string keys used by the setters, getters and
	 * checkIfKeyExists below.
	 */
	private HashMap<String, HashMap<String, Object>> contactList = new HashMap<>();

	private static ContactUsModel sContactUsModel;

	/**
	 * Lazily creates the instance; the constructor runs loadData, so the first call also restores
	 * the saved state.
	 */
	public static ContactUsModel getInstance() {

		if (sContactUsModel == null) {
			synchronized (ContactUsModel.class) {
				sContactUsModel = new ContactUsModel();
			}
		}
		return sContactUsModel;
	}

	private ContactUsModel() { loadData(); }

	/**
	 * When a saved object exists, its map is adopted by this new instance and its refresh flags
	 * are handed to ModelFile.clearRefreshFlags. getInstance then replaces sContactUsModel with
	 * the new instance, and both objects share the same map.
	 */
	private void loadData() {
		Object stored = ModelFile.read(FILENAME);
		if (stored != null) {
			sContactUsModel = (ContactUsModel) stored;
			// Deserializing does not run this class's constructor, so reading the file does not
			// trigger another load. This map is the only thing we want updated from the object.
			contactList = sContactUsModel.contactList;
			ModelFile.clearRefreshFlags(contactList);
		}
	}

	/**
	 * Put this model in local storage
	 */
	public void persistData() {
		// Serializes the current singleton, including every key's entry.
		ModelFile.write(FILENAME, sContactUsModel);
	}

	/**
	 * Deletes the saved file and empties the map; the instance itself stays in use.
	 */
	public void removeModel() {
		ModelFile.delete(FILENAME);
		contactList.clear();
	}

	/**
	 * Builds a fresh entry rather than updating the old one, so every other slot for this key,
	 * including the expandable list, is dropped; lastUpdate becomes now and isRefresh false.
	 */
	public void setcontactList(String key, List<ContactUsVO> data) {
		HashMap<String, Object> map = new HashMap<>();
		if(data == null){
			map.put("contactList", null);
		} else {
			map.put("contactList", data);
		}
		map.put("lastUpdate", new Date());
		map.put("isRefresh", false);
		this.contactList.put(key, map);
	}

	public int getSizeList(String key){
		checkIfKeyExists(key);
		// An entry created by checkIfKeyExists or by setExpandablecontactList has no list here, so
		// this returns 0.
		List<ContactUsVO> itemsList = (List<ContactUsVO>) contactList.get(key).get("contactList");
		if(itemsList != null) {
			return itemsList.size();
		} else {
			return 0;
		}
	}

	public List<ContactUsVO> getcontactList(String key){
		checkIfKeyExists(key);
		List<ContactUsVO> itemsList = (List<ContactUsVO>) contactList.get(key).get("contactList");
		if(itemsList != null) {
			return itemsList;
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Same replacement as setcontactList: the flat list for the key is dropped, lastUpdate becomes
	 * now and isRefresh false.
	 */
	public void setExpandablecontactList(String key, List<HeaderVO> data) {
		HashMap<String, Object> map = new HashMap<>();
		if(data == null){
			map.put("ExpandablecontactList", null);
		} else {
			map.put("ExpandablecontactList", data);
		}
		map.put("lastUpdate", new Date());
		map.put("isRefresh", false);
		this.contactList.put(key, map);
	}

	public int getExpandableSizeList(String key){
		checkIfKeyExists(key);
		List<HeaderVO> itemsList = (List<HeaderVO>) contactList.get(key).get("ExpandablecontactList");
		if(itemsList != null) {
			return itemsList.size();
		} else {
			return 0;
		}
	}

	public List<HeaderVO> getExpandablecontactList(String key){
		checkIfKeyExists(key);
		List<HeaderVO> itemsList = (List<HeaderVO>) contactList.get(key).get("ExpandablecontactList");
		if(itemsList != null) {
			return itemsList;
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Calls a public no-argument method by name. It returns null if the method is missing or the
	 * call fails, and it casts the result to String.
	 */
	private String getMethodResult(ContactUsVO contactUsVO, String methodName){
		Method method = null;
		String result = null;
		try {
			method = contactUsVO.getClass().getMethod(methodName);
			try {
				result = (String) method.invoke(contactUsVO);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	*  Groups the list by the getters named in ContactUsConstants.METHOD_TO_GROUP, in that order,
	*  inserting a header entry for each level whenever a grouped value changes.
	*/
	public List<ContactUsVO> getScheduleGroupedList(String key, List<ContactUsVO> sourceFilteredSchedule) {

		// A null source falls back to the stored flat list for the key.
		if( sourceFilteredSchedule == null ) { sourceFilteredSchedule = getcontactList(key); }

		List<ContactUsVO> listSchedule = new ArrayList<>();
		if(sourceFilteredSchedule.size() != 0 && !sourceFilteredSchedule.isEmpty()){
			int level = 0;
			ArrayList<String> previusValues = new ArrayList<>();
			// Seeds one header per grouping level from the first element, with level equal to the
			// getter's index in METHOD_TO_GROUP.
			for (String METHOD : ContactUsConstants.METHOD_TO_GROUP) {
				String resultMethod = getMethodResult(sourceFilteredSchedule.get(0), METHOD);
				previusValues.add(resultMethod);
				//create the headers
				ContactUsVO contactUsVO = new ContactUsVO();
				contactUsVO.setLevel(level);
				contactUsVO.setAreaName(resultMethod);
				listSchedule.add(contactUsVO);
				level++;
			}

			for (ContactUsVO vo : sourceFilteredSchedule) {
				for (int j = 0; j < ContactUsConstants.METHOD_TO_GROUP.length; j++) {
					String resultMethod = getMethodResult(vo, ContactUsConstants.METHOD_TO_GROUP[j]);

					//compare the 2 values
					if (previusValues.get(j) == null ? resultMethod != null : !previusValues.get(j).equals(resultMethod)) {
						//create header
						for (int k = j; k < ContactUsConstants.METHOD_TO_GROUP.length; k++) {
							ContactUsVO contactUsVO = new ContactUsVO();
							contactUsVO.setLevel(k);
							contactUsVO.setAreaName(getMethodResult(vo, ContactUsConstants.METHOD_TO_GROUP[k]));
							listSchedule.add(contactUsVO);
							// Updating the deeper levels here keeps the remaining iterations of j
							// from adding the same headers twice.
							previusValues.set(k , getMethodResult(vo, ContactUsConstants.METHOD_TO_GROUP[k]));
						}
					}
				}

				listSchedule.add(vo);
			}
		} else {
			listSchedule  =  new ArrayList<>();
		}

		return listSchedule;
	}


	//******************************** LAST UPDATE **********************************
	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		return (Date) this.contactList.get(key).get("lastUpdate");
	}

	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		this.contactList.get(key).put("lastUpdate",  new Date());
	}

	public void setLastUpdate(String key, Date lastUpdate) {
		checkIfKeyExists(key);
		this.contactList.get(key).put("lastUpdate", lastUpdate);
	}

	/**
	 * The default entry has every list slot null, lastUpdate at the epoch and isRefresh false.
	 */
	private void checkIfKeyExists(String key) {
		if(!contactList.containsKey(key)){
			HashMap<String, Object> map = new HashMap<>();
			map.put("lastUpdate", new Date(0));
			map.put("contactList", null);
			map.put("ExpandablecontactList", null);
			map.put("scheduleGrid", null);
			map.put("dayList", null);
			map.put("moduleList", null);
			map.put("isRefresh", false);
			this.contactList.put(key, map);
		}
	}

	//******************************** LAST REFRESH **********************************
	public void setLastRefresh(String key, Boolean isRefresh){
		// Throws if the key has no entry yet; call a method that runs checkIfKeyExists first.
		this.contactList.get(key).put("isRefresh", isRefresh);
	}

	public boolean getLastRefresh(String key){
		// The stored Boolean is unboxed, so the entry must exist and hold a non-null value.
		return (boolean) this.contactList.get(key).get("isRefresh");
	}

}
