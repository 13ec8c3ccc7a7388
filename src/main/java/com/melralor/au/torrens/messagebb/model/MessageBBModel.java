package com.melralor.au.torrens.messagebb.model;

import com.melralor.appcore.core.Constants;
import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Single cache of message lists held in two maps, one per saved file. Each key maps to an entry
 * map holding the list, "isRefresh" and "lastUpdate".
 */
public class MessageBBModel implements Serializable{

	private static final long serialVersionUID = -72552675739979952L;
	private static String TAG = MessageBBModel.class.getSimpleName();
	private static String FILENAME = "MessageBBModel.fwd";
	private static String FILENAME_USER = "MessageBBModelByUser.fwd";
	/**
	 * The entry-map key names ("messageBBList", "isRefresh", "lastUpdate") must match across the
	 * setters, getters and checkIfKeyExists.
	 */
	private HashMap<String, HashMap<String, Object>> messageBBList = new HashMap<>();
	private HashMap<String, HashMap<String, Object>> messageBBListByUser = new HashMap<>();

	private static MessageBBModel sMessageBBModel = null;

	/**
	 * Construction reads both files, so the first getInstance call does disk I/O and needs
	 * Constants.CONTEXT already set.
	 */
	private MessageBBModel() { loadData(); }

	public static MessageBBModel getInstance()
	{
		if(sMessageBBModel == null) {
			synchronized(MessageBBModel.class) {

				// Init a single MessageBBModel instance
				if(sMessageBBModel == null)
					sMessageBBModel = new MessageBBModel();
			}
		}
		// return the single instance of this singleton class
		return sMessageBBModel;
	}

	/**
	 * Both maps are reset first, so a missing or unreadable file leaves empty maps. If reading the
	 * first file throws, the second is not read and messageBBListByUser stays empty.
	 */
	private void loadData() {
		this.messageBBList = new HashMap<>();
		this.messageBBListByUser = new HashMap<>();

		Object stored = ModelFile.read(FILENAME);
		if (stored != null) {
			messageBBList = (HashMap<String, HashMap<String, Object>>) stored;
			ModelFile.clearRefreshFlags(messageBBList);
			stored = ModelFile.read(FILENAME_USER);
			if (stored != null) {
				messageBBListByUser = (HashMap<String, HashMap<String, Object>>) stored;
				ModelFile.clearRefreshFlags(messageBBListByUser);
			}
		}
	}

	/**
	 * Each map replaces the contents of its own file. A failure writing one is only logged.
	 */
	public void persistData(){
		ModelFile.write(FILENAME, sMessageBBModel.messageBBList);
		ModelFile.write(FILENAME_USER, sMessageBBModel.messageBBListByUser);
	}

	/**
	 * Deletes each file and clears the matching in-memory map.
	 */
	public void removeModel() {
		ModelFile.delete(FILENAME);
		messageBBList.clear();
		ModelFile.delete(FILENAME_USER);
		messageBBListByUser.clear();
	}

	/**
	 * Prepare global Message Map list to keep the values
	 * @param keyValue		is the key for the HashMap 
	 * @param messages		List of Messages
	 */
	public void setMessageList(String keyValue, List<MessageBBVO> messages) {
		HashMap<String, Object> listHashMap = new HashMap<>();
		// The key is always stored, even for a null list. Every call resets "isRefresh" to false
		// and stamps "lastUpdate" with now.
		listHashMap.put("messageBBList", null);
		if(messages!=null)
			listHashMap.put("messageBBList", messages);
		listHashMap.put("isRefresh", false);
		listHashMap.put("lastUpdate", new Date());
		if(this.messageBBList != null)
			this.messageBBList.put(keyValue, listHashMap);
	}

	/**
	 * Prepare global Message Map list to keep the values
	 * @param keyValue		is the key for the HashMap
	 * @param messages		List of Messages
	 */
	public void setMessageListByUser(String keyValue, List<MessageBBDetailVO> messages) {
		this.checkIfKeyExistsByUser(keyValue);
		HashMap<String, Object> listHashMap = new HashMap<>();
		listHashMap.put("messageBBListByUser", null);
		if(messages!=null)
			listHashMap.put("messageBBListByUser", messages);
		listHashMap.put("isRefresh", false);
		listHashMap.put("lastUpdate", new Date());
		this.messageBBListByUser.put(keyValue, listHashMap);
	}

	/**
	 * Return the List of saved Messages
	 * @param keyValue			is the key to the HashMap
	 */
	public List<MessageBBVO> getMessageList(String keyValue) {
		// An unknown key gets a default entry (empty list, lastUpdate at epoch), so this never
		// returns null. It does leave that placeholder entry in the map.
		this.checkIfKeyExists(keyValue);
		List<MessageBBVO> messageBBList = (List<MessageBBVO>) this.messageBBList.get(keyValue).get("messageBBList");
		if(messageBBList != null)
			return messageBBList;
		else
			return new ArrayList<>();
	}

	/**
	 * Return the number of unread messages for the course
	 * @param keyValue			is the key to the HashMap
	 * @return					number of unread messages
	 */
	public int getTotalUnreadMessages(String keyValue) {
		this.checkIfKeyExists(keyValue);
		int totalUnreadMessages = 0;
		// The list for the key must be non-null here. An entry stored by setMessageList(key, null)
		// makes the loop throw NullPointerException.
		List<MessageBBVO> messageBBList = (List<MessageBBVO>) this.messageBBList.get(keyValue).get("messageBBList");
		for (MessageBBVO messageBB : messageBBList) {
			// Only a hasBeenRead of exactly "false", ignoring case, counts as unread. A null value
			// throws.
			if(messageBB.getHasBeenRead().equalsIgnoreCase("false"))
				totalUnreadMessages++;
		}
		return totalUnreadMessages;
	}

	/**
	 * Return the List of saved messages by a user
	 * @param keyValue				is the key to the HashMap
	 */
	public List<MessageBBDetailVO> getMessageListByUser(String keyValue) {
		checkIfKeyExistsByUser(keyValue);
		List<MessageBBDetailVO> messageBBList = (List<MessageBBDetailVO>) this.messageBBListByUser.get(keyValue).get("messageBBListByUser");
		if(messageBBList != null)
			return messageBBList;
		else
			return new ArrayList<>();
	}

	/**
	 * Get the Last Update for saved Messages
	 * @param keyValue			is the key to the HashMap
	 * @return					Date of last change
	 */
	public Date getLastUpdate(String keyValue) {
		this.checkIfKeyExists(keyValue);
		// A key that was never set returns Date(0), 1 Jan 1970 UTC, which marks "never updated".
		return (Date) this.messageBBList.get(keyValue).get("lastUpdate");
	}

	/**
	 * Get the Last Update for saved Messages by a user
	 * @param keyValue				is the key to the HashMap
	 * @return						Date of last change
	 */
	public Date getLastUpdateByUser(String keyValue) {
		checkIfKeyExistsByUser(keyValue);
		return (Date) this.messageBBListByUser.get(keyValue).get("lastUpdate");
	}

	/**
	 * Set the Last Update for saved Messages
	 * @param keyValue			is the key to the HashMap
	 */
	public void setLastUpdate(String keyValue) {
		this.checkIfKeyExists(keyValue);
		this.messageBBList.get(keyValue).put("lastUpdate", new Date());
	}

	/**
	 * Set the Last Update for saved Messages by User
	 * @param keyValue				is the key to the HashMap
	 */
	public void setLastUpdateByUser(String keyValue) {
		this.checkIfKeyExistsByUser(keyValue);
		this.messageBBListByUser.get(keyValue).put("lastUpdate", new Date());
	}

	private void checkIfKeyExists(String keyValue) {
		if(!this.messageBBList.containsKey(keyValue)) {
			HashMap<String, Object> listHashMap = new HashMap<>();
			listHashMap.put("lastUpdate", new Date(0));
			listHashMap.put("messageBBList", new ArrayList<>());
			listHashMap.put("isRefresh", false);
			this.messageBBList.put(keyValue, listHashMap);
		}
	}

	private void checkIfKeyExistsByUser(String keyValue) {
		if(!this.messageBBListByUser.containsKey(keyValue)) {
			HashMap<String, Object> listHashMap = new HashMap<>();
			listHashMap.put("lastUpdate", new Date(0));
			// Unlike checkIfKeyExists, the default list here is null. getMessageListByUser turns
			// that into an empty list.
			listHashMap.put("messageBBListByUser", null);
			listHashMap.put("isRefresh", false);
			this.messageBBListByUser.put(keyValue, listHashMap);
		}
	}

	public void setLastRefresh(String keyValue, Boolean isRefresh) {
		this.checkIfKeyExists(keyValue);
		this.messageBBList.get(keyValue).put("isRefresh", isRefresh);
	}

	public boolean getLastRefresh(String keyValue) {
		this.checkIfKeyExists(keyValue);
		// Unboxing: a null stored via setLastRefresh(key, null) makes this throw
		// NullPointerException.
		return (boolean) this.messageBBList.get(keyValue).get("isRefresh");
	}

	public void setLastRefreshByUser(String keyValue, Boolean isRefresh) {
		this.checkIfKeyExistsByUser(keyValue);
		this.messageBBListByUser.get(keyValue).put("isRefresh", isRefresh);
	}

	public boolean getLastRefreshByUser(String keyValue) {
		this.checkIfKeyExistsByUser(keyValue);
		// Same unboxing rule as getLastRefresh: a stored null throws here.
		return (boolean) this.messageBBListByUser.get(keyValue).get("isRefresh");
	}
}
