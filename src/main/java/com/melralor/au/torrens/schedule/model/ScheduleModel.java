package com.melralor.au.torrens.schedule.model;

import com.melralor.au.torrens.schedule.ScheduleConstants;
import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide cache of schedule data, keyed by interaction key. Each entry is a map of named
 * fields such as "scheduleList", "scheduleGrid", "dayList", "moduleList", "lastUpdate" and
 * "isRefresh". The whole object is serialized to one private file.
 */
public class ScheduleModel implements Serializable {

	private static final long serialVersionUID = 9145238612123206465L;
	private static volatile ScheduleModel sScheduleModel;
	private HashMap<String, HashMap<String, Object>> scheduleList;
	private static String TAG = ScheduleModel.class.getSimpleName();

	private static String FILENAME = "ScheduleModel.fwd";

	/**
	 * The map starts empty, so a missing or unreadable file still leaves a usable, empty cache.
	 */
	private ScheduleModel() {
		scheduleList = new HashMap<String, HashMap<String, Object>>();
		// Runs after the map exists; on a successful read it replaces that map with the stored
		// one.
		loadData();
	}

	/**
	 * This Method Returns the ScheduleModel instance
	 *
	 * @return ScheduleModel Instance
	 */
	public static ScheduleModel getInstance() {
		if (sScheduleModel == null) {
			synchronized (ScheduleModel.class) {
				// The constructor may already have set sScheduleModel to the object read from
				// file. This assignment replaces it with the new instance, which keeps that
				// object's map.
				if (sScheduleModel == null) {
					sScheduleModel = new ScheduleModel();
				}
			}
		}
		return sScheduleModel;
	}

	/**
	 * This Method loads Data From File Persistence if it exists.
	 */
	private void loadData() {
		// When nothing has been persisted yet, nothing is read and the empty map is kept.
		Object stored = ModelFile.read(FILENAME);
		if (stored != null) {
			sScheduleModel = (ScheduleModel) stored;
			// Only the map is taken from the stored object, not the stored instance itself.
			scheduleList = sScheduleModel.scheduleList;
			ModelFile.clearRefreshFlags(scheduleList);
		}
	}

	/**
	 * This Method persist information on FILE
	 */
	public void persistData() {
		// Writes the shared instance, with every entry in its map. Each stored value must
		// be Serializable, or the write fails and is only logged.
		ModelFile.write(FILENAME, sScheduleModel);
	}

	/**
	 * This Method Removes Model cleaning HashMap and emptying the File
	 */
	public void removeModel() {
		ModelFile.delete(FILENAME);
		scheduleList.clear();
	}

	/**
	 * Get Schedule List from It's model in HashMap
	 * 
	 * @param pInteractionKey
	 *            - String Key to Identify the operation
	 * @return List If no exist any result return new instance of empty ArrayList
	 */
	public List<ScheduleVO> getScheduleList(String pInteractionKey) {
		// Guarantees an entry for the key, so the get below never returns null for it.
		checkIfKeyExists(pInteractionKey);
		// A null field yields a new empty list. Otherwise the cached list itself is returned, so
		// callers' changes alter the cache.
		List<ScheduleVO> pList = (List<ScheduleVO>) scheduleList.get(pInteractionKey).get("scheduleList");
		if (pList != null) {
			return pList;
		}
		return new ArrayList<ScheduleVO>();
	}

	/**
	 * Set Schedule List to it's model in HashMap
	 * 
	 * @param pInteractionKey
	 *            - String Key to Identify the operation
	 * @param pScheduleList
	 *            - Schedule information List
	 */
	public void setScheduleList(String pInteractionKey, List<ScheduleVO> pScheduleList) {
		// Replaces the whole entry, dropping grid, day, module, "key" and "data" fields stored
		// earlier under this key.
		HashMap<String, Object> pListInformation = new HashMap<String, Object>();

		if(pScheduleList == null){
			pListInformation.put("scheduleList", null);
		}
		else{
			pListInformation.put("scheduleList", pScheduleList);
		}
		pListInformation.put("lastUpdate", new Date());
		pListInformation.put("isRefresh", false);

		scheduleList.put(pInteractionKey, pListInformation);
	}


	/**
	 * Set Schedule List to it's model in HashMap
	 *
	 * @param pInteractionKey
	 *            - String Key to Identify the operation
	 * @param pScheduleGrid
	 *            - Schedule information List
	 * @param pDayList
	 *            - Day information List
	 * @param pModuleList
	 *            - Module information List
	 */
	public void setScheduleGrid(String pInteractionKey, List<ScheduleVO> pScheduleGrid, List<DayVO> pDayList, List<ModuleVO> pModuleList,
								HashMap<String, Object> pData, String pKey) {
		// Replaces the whole entry; "scheduleList" is absent afterwards, so getScheduleList
		// returns an empty list for this key.
		HashMap<String, Object> pListInformation = new HashMap<String, Object>();

		pListInformation.put("scheduleGrid", pScheduleGrid);
		pListInformation.put("dayList", pDayList);
		pListInformation.put("moduleList", pModuleList);
		pListInformation.put("key", pKey);
		// Without pData there is no "data" field, and getWeeksData returns null.
		if (pData != null) {
			pListInformation.put("data", pData);
		}
		pListInformation.put("lastUpdate", new Date());
		pListInformation.put("isRefresh", false);

		scheduleList.put(pInteractionKey, pListInformation);
	}


	/**
	 * Get Weeks data from model in HashMap
	 *
	 * @param pKey
	 *            - String Key to Identify the operation
	 */
	public HashMap<String, Object> getWeeksData(String pKey) {
		// The key must already have an entry; otherwise get(pKey) is null and this throws
		// NullPointerException.
		return (HashMap<String, Object>) scheduleList.get(pKey).get("data");
	}


	/**
	 * Get Key data from model in HashMap
	 *
	 * @param pKey
	 *            - String Key to Identify the operation
	 */
	public String getKeyFromModel(String pKey) {
		// Same precondition as getWeeksData: an unknown key throws NullPointerException.
		return (String) scheduleList.get(pKey).get("key");
	}

	/**
	 * This method return Size of the list
	 *
	 * @param pInteractionKey
	 * @return Size of the list
	 */
	public int getSizeList(String pInteractionKey) {
		checkIfKeyExists(pInteractionKey);
		List<ScheduleVO> pList = (List<ScheduleVO>) scheduleList.get(pInteractionKey).get("scheduleList");
		if (pList != null) {
			return pList.size();
		}
		return 0;
	}

	/**
	 * Get Schedule Grid List from It's model in HashMap
	 *
	 * @param pInteractionKey
	 *            - String Key to Identify the operation
	 * @return List If no exist any result return new instance of empty ArrayList
	 */
	public List<ScheduleVO> getScheduleGrid(String pInteractionKey) {
		checkIfKeyExists(pInteractionKey);
		List<ScheduleVO> pList = (List<ScheduleVO>) scheduleList.get(pInteractionKey).get("scheduleGrid");
		if (pList != null) {
			return pList;
		}
		return new ArrayList<ScheduleVO>();
	}

	/**
	 * Get Schedule Grid Online list from It's model in HashMap
	 *
	 * @param pInteractionKey
	 *            - String Key to Identify the operation
	 * @return List If no exist any result return new instance of empty ArrayList
	 */
	public List<ScheduleVO> getScheduleGridOnline(String pInteractionKey) {
		checkIfKeyExists(pInteractionKey);
		List<ScheduleVO> pList = (List<ScheduleVO>) scheduleList.get(pInteractionKey).get("scheduleGridOnline");
		if (pList != null) {
			return pList;
		}
		return new ArrayList<ScheduleVO>();
	}

	/**
	 * Get Day list from It's model in HashMap
	 *
	 * @param pInteractionKey
	 *            - String Key to Identify the operation
	 * @return List If no exist any result return new instance of empty ArrayList
	 */
	public List<DayVO> getDayList(String pInteractionKey) {
		checkIfKeyExists(pInteractionKey);
		List<DayVO> pList = (List<DayVO>) scheduleList.get(pInteractionKey).get("dayList");
		if (pList != null) {
			return pList;
		}
		return new ArrayList<DayVO>();
	}

	/**
	 * Get Module list from It's model in HashMap
	 *
	 * @param pInteractionKey
	 *            - String Key to Identify the operation
	 * @return List If no exist any result return new instance of empty ArrayList
	 */
	public List<ModuleVO> getModuleList(String pInteractionKey) {
		checkIfKeyExists(pInteractionKey);
		List<ModuleVO> pList = (List<ModuleVO>) scheduleList.get(pInteractionKey).get("moduleList");
		if (pList != null) {
			return pList;
		}
		return new ArrayList<ModuleVO>();
	}

	/**
	 * Invokes the named getter on the item by reflection and returns its String result, or null on failure.
	 */
	private String getMethodResult(ScheduleVO pItem, String pMethodNamed) {
		try {
			String strResult = null;
			String strMethod = pMethodNamed;
			Method meth = pItem.getClass().getMethod(strMethod);
			try {
				strResult = (String) meth.invoke(pItem);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return strResult;
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a list where header items (one per grouping level in METHOD_TO_GROUP) are inserted
	 * before the schedule items whenever a grouped value changes.
	 */
	public List<ScheduleVO> getScheduleGroupedList(String pInteractionKey, List<ScheduleVO> pList) {
		if (pList == null) {
			pList = getScheduleList(pInteractionKey);
		}
		List<ScheduleVO> scheduleGroupList = new ArrayList<ScheduleVO>();
		// An empty input gives a new empty list, with no headers.
		if (pList.size() == 0 || pList.isEmpty()) {
			return new ArrayList<ScheduleVO>();
		}
		ArrayList<String> mList = new ArrayList<String>();
		String lst[] = ScheduleConstants.METHOD_TO_GROUP;

		int i = 0;
		// Opening headers come from the first item, one per level, with the level index 0, 1, ...
		for (String type : lst) {
			String pResult = getMethodResult(pList.get(0), type);
			String pResultDate = getMethodResult(pList.get(0), "getDate");
			mList.add(pResult);
			ScheduleVO mContainer = new ScheduleVO();
			mContainer.setLevel(i);
			mContainer.setDay(pResult);
			mContainer.setDate(pResultDate);
			scheduleGroupList.add(mContainer);
			i++;
		}

		for (ScheduleVO pItem : pList) {
			for (int j = 0; j < ScheduleConstants.METHOD_TO_GROUP.length; j++) {
				String pResult = getMethodResult(pItem, ScheduleConstants.METHOD_TO_GROUP[j]);
				if (!(mList.get(j) == null ? pResult == null : mList.get(j).equals(pResult))) {
					for (int z = j; z < ScheduleConstants.METHOD_TO_GROUP.length; z++) {
						String zResult = getMethodResult(pItem, ScheduleConstants.METHOD_TO_GROUP[z]);
						ScheduleVO mContainer = new ScheduleVO();
						mContainer.setLevel(z);
						mContainer.setDay(zResult);
						mContainer.setDate(pItem.getDate());
						scheduleGroupList.add(mContainer);
						// Records the new value so the check at the next j sees no change and does
						// not add a duplicate header.
						mList.set(z, zResult);
					}
				}
			}
			scheduleGroupList.add(pItem);
		}
		return scheduleGroupList;
	}


	/**
	 * Get LastUpdate Date from It's model in HashMap
	 * 
	 * @param pInteractionKey
	 *            - String Key to Identify the operation
	 * @return Date If no exist any result return new instance in unix time 0
	 */
	public Date getLastUpdate(String pInteractionKey) {
		checkIfKeyExists(pInteractionKey);

		// A key never stored reads as Date(0), the Unix epoch, set by checkIfKeyExists.
		return (Date) scheduleList.get(pInteractionKey).get("lastUpdate");
	}

	/**
	 * Set LastUpdate Current Date to it's model in HashMap
	 * 
	 * @param pInteractionKey
	 *            - String Key to Identify the operation
	 */
	public void setLastUpdate(String pInteractionKey) {
		checkIfKeyExists(pInteractionKey);

		scheduleList.get(pInteractionKey).put("lastUpdate", new Date());
	}

	/**
	 * Set LastUpdate Date to it's model in HashMap
	 * 
	 * @param pInteractionKey
	 *            - String Key to Identify the operation
	 * @param date
	 *            - Date Object
	 */
	public void setLastUpdate(String pInteractionKey, Date date) {
		checkIfKeyExists(pInteractionKey);

		scheduleList.get(pInteractionKey).put("lastUpdate", date);
	}

	/**
	 * Creates a placeholder entry with every list field null, refresh false and lastUpdate at the
	 * epoch.
	 */
	private void checkIfKeyExists(String pInteractionKey) {
		if (!scheduleList.containsKey(pInteractionKey)) {
			HashMap<String, Object> pListInformation = new HashMap<String, Object>();
			pListInformation.put("lastUpdate", new Date(0));
			pListInformation.put("scheduleList", null);
			pListInformation.put("scheduleGrid", null);
			pListInformation.put("dayList", null);
			pListInformation.put("moduleList", null);
			pListInformation.put("isRefresh", false);
			scheduleList.put(pInteractionKey, pListInformation);
		}
	}

	/**
	 * Set Refresh status to it's model in HashMap
	 * 
	 * @param pInteractionKey
	 *            - String Key to Identify the operation
	 * @param pStatus
	 *            - boolean
	 */
	public void setLastRefresh(String pInteractionKey, Boolean pStatus) {
		// No placeholder is created here; the key must already exist, or this throws
		// NullPointerException.
		scheduleList.get(pInteractionKey).put("isRefresh", pStatus);
	}

	/**
	 * Get Refresh from It's model in HashMap
	 * 
	 * @param pInteractionKey
	 *            - String Key to Identify the operation
	 * @return boolean Refresh status
	 */
	public boolean getLastRefresh(String pInteractionKey) {
		// Throws NullPointerException for an unknown key, or when a null status was stored and is
		// unboxed.
		return (Boolean) scheduleList.get(pInteractionKey).get("isRefresh");
	}
}
