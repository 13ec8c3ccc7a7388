package com.melralor.au.torrens.announcement.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton cache of announcement lists keyed by list type. Each entry is a map with the keys
 * "annList", "lastUpdate" and "isRefresh", and the whole object is serialized to one private app
 * file.
 */
public class AnnouncementModel implements Serializable {

	/**
	 * Kept fixed so a file written earlier still deserializes. A different value makes loadData
	 * fail with an IOException and start with an empty map.
	 */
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
	 * A missing file on first run, an unreadable file and an unknown class are all only logged. In
	 * each case this instance keeps its empty map.
	 */
	private void loadData() {
    	  FileInputStream istream = null;
    	  try {
    	         istream = Constants.CONTEXT.openFileInput(fileName);
    	         ObjectInputStream objectInStream = new ObjectInputStream(istream);
    	         sAnnouncementModel = (AnnouncementModel)objectInStream.readObject();
   	         
            objectInStream.close();
    	    istream.close();

    	    // The instance under construction shares the loaded map. It therefore serves the
    	    // stored data even though getInstance then stores this instance in place of the object
    	    // just read.
    	    annList = sAnnouncementModel.annList;
    	        
    	  } catch (IOException ioex) {
    	          Log.e(TAG, "Error while reading the file ");
    	          ioex.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
                  Log.e(TAG, "Error while deserializing");
                  cnfe.printStackTrace();
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
	
	/**
	 * MODE_PRIVATE replaces the previous file. Write failures are only logged, and the in-memory
	 * lists stay as they are.
	 */
	public void persistData() {
        FileOutputStream outStream = null ;
        try {
            outStream = Constants.CONTEXT.openFileOutput(fileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException fileex) {
        	Log.e(TAG, "Error while writing the file ");
        	fileex.printStackTrace();
        	return;
        }
        try {
            ObjectOutputStream objeto;
            objeto = new ObjectOutputStream(outStream);
            objeto.writeObject(sAnnouncementModel);
            objeto.close();
        } catch (FileNotFoundException fileex) {
                Log.e(TAG, "Error while writing the file ");
                fileex.printStackTrace();
        } catch (IOException ioex) {
                Log.e(TAG, "Error while writing the file ");
                ioex.printStackTrace();               
        } finally {
            try {
                outStream.close();
            } catch (IOException ignored) {
            }
        }
	}
	
	/**
	 * Empties the in-memory lists and truncates the file on open, so a later loadData finds no
	 * stored model and starts empty.
	 */
	public void removeModel() {
        FileOutputStream outStream = null;
        try {
            outStream = Constants.CONTEXT.openFileOutput(fileName, Context.MODE_PRIVATE);
            new ObjectOutputStream(outStream).reset();
            annList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

	/**
	 * Replaces any earlier entry for listType, stamps the current time and clears the refresh
	 * flag. Null items are stored as null and read back as an empty list.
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
	 * Unknown types get a default entry first, so the lookup below never misses. The stored list
	 * is returned itself. Only for a null entry is a new, unstored ArrayList returned.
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

	public boolean getLastRefresh(String listType){
		checkIfKeyExists(listType);
		// If null was stored through setLastRefresh, this unboxing throws a NullPointerException.
		return (boolean) annList.get(listType).get("isRefresh");
	}

	private void checkIfKeyExists(String listType){
		if(!annList.containsKey(listType)) {
			HashMap<String, Object> map = new HashMap<>();
			// Date(0) is the epoch, so a type never loaded looks older than any real update.
			map.put("lastUpdate", new Date(0));
			map.put("annList", null);
			map.put("isRefresh", false);
			annList.put(listType, map);
		}
	}

}
