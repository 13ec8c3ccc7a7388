package com.melralor.au.torrens.file.model;

import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton that keeps, per module key, a map with "fileList", "lastUpdate" and
 * "isRefresh". The whole object is serialized to FILENAME in the app's private storage.
 */
public class FileModel implements Serializable {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 5637846967453230043L;

    /**
     * TAG.
     */
    private static String TAG = FileModel.class.getSimpleName();

    /**
     * FILENAME.
     */
    private static String FILENAME = "FileModel.fwd";

    /**
     * The instance of the current class.
     */
    private static FileModel sFileModel;

    /**
     * List of files.
     */
    private HashMap<String, HashMap<String, Object>> fileList;

    /**
     * Default constructor.
     */
    private FileModel() {
        //init the data structure
        fileList = new HashMap<>();
        // When FILENAME cannot be read, fileList stays the empty map created above, so the model
        // starts with no modules.
        loadData();
    }

    /**
     * Call constructor method if the instance is null.
     *
     * @return FileModel
     */
    public static FileModel getInstance() {
        // The first call builds the instance, and building it also reads FILENAME from disk.
        if (sFileModel == null) {
            synchronized (FileModel.class) {
                sFileModel = new FileModel();
            }
        }
        return sFileModel;
    }

    /**
     * Read the data in the file.
     */
    private void loadData() {
        Object stored = ModelFile.read(FILENAME);
        if (stored != null) {
            FileModel.sFileModel = (FileModel) stored;
            // The stored object briefly becomes sFileModel. getInstance then overwrites it with
            // the instance under construction, so what survives is that instance holding the
            // loaded map.
            fileList = FileModel.sFileModel.fileList;
            ModelFile.clearRefreshFlags(fileList);
        }
    }

    /**
     * Persist the data in the file.
     */
    public void persistData() {
        // Writes sFileModel with every module's map and replaces the previous contents of
        // FILENAME.
        ModelFile.write(FILENAME, sFileModel);
    }

    /**
     * Remove the data in the file.
     */
    public void removeModel() {
        ModelFile.delete(FILENAME);
        fileList.clear();
    }

    /**
     * Set the file list from web services.
     *
     * @param keyModule the module key.
     * @param arrayList the list of files to be persisted.
     */
    public void setFileList(String keyModule, List<FileVO> arrayList) {
        // Every module entry holds these three keys. Readers cast the values, so the types must
        // stay List<FileVO>, Date and Boolean. lastUpdate becomes now.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("fileList", arrayList);
        hashMap.put("lastUpdate", new Date());
        hashMap.put("isRefresh", false);
        //Add the hashMap to the file list in case it is not null.
        if (fileList != null) {
            fileList.put(keyModule, hashMap);
        }
    }

    /**
     * Get the files from a specific module.
     *
     * @param keyModule the specific module.
     * @return List
     */
    public List<FileVO> getFileList(String keyModule) {
        List<FileVO> toRet;
        // After this call the entry exists, so the get below cannot return null. A fresh entry has
        // a null list, which is returned as an empty list. Otherwise the stored list itself is
        // returned, so changes to it change the model.
        checkIfKeyExists(keyModule);
        List<FileVO> eventList = (List<FileVO>) fileList.get(keyModule).get("fileList");
        if (eventList != null) {
            toRet = eventList;
        } else {
            toRet = new ArrayList<>();
        }
        return toRet;
    }

    /**
     * Get the last update date from a specific module.
     *
     * @param keyModule the specific module.
     * @return Date
     */
    public Date getLastUpdate(String keyModule) {
        // An unknown module gets Date(0), the epoch, so it reads as never updated.
        checkIfKeyExists(keyModule);
        return (Date) fileList.get(keyModule).get("lastUpdate");
    }

    /**
     * Set the last update date from a specific module.
     *
     * @param keyModule the specific module.
     */
    public void setLastUpdate(String keyModule) {
        checkIfKeyExists(keyModule);
        fileList.get(keyModule).put("lastUpdate", new Date());
    }

    /**
     * Set if the tab is refreshing
     *
     * @param isRefresh if tab is refreshing
     * @param keyModule the specific module.
     */
    public void setLastRefresh(String keyModule, Boolean isRefresh) {
        // The key must already have an entry; there is no checkIfKeyExists here, and a missing
        // entry throws NullPointerException.
        fileList.get(keyModule).put("isRefresh", isRefresh);
    }

    /**
     * Get if the tab is refreshing
     *
     * @param keyModule the specific module.
     * @return Boolean
     */
    public boolean getLastRefresh(String keyModule) {
        // The key must already have an entry whose "isRefresh" is non-null, because the value is
        // unboxed to boolean.
        return (Boolean) fileList.get(keyModule).get("isRefresh");
    }

    /**
     * Check if the module exists in the data structure.
     * If it does not exists, creates a new one.
     *
     * @param key the specific module.
     */
    private void checkIfKeyExists(String key) {
        // Defaults for a new module: epoch date, no list, not refreshing.
        if (!fileList.containsKey(key)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("lastUpdate", new Date(0));
            hashMap.put("fileList", null);
            hashMap.put("isRefresh", false);
            fileList.put(key, hashMap);
        }
    }
}
