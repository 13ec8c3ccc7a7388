package com.melralor.au.torrens.office365.model;

import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Per-key cache of the mail lists (folders, messages, contacts, attachments), each with its
 * refresh flag, last update and the link to its next page, kept in one serialized file. Each update
 * stores a new list object: the list screens wrap the list they read and clear it before reading
 * again. The items themselves stay shared, so a message marked read is marked in every list.
 */
public class Office365Model implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String FILENAME = "Office365Model.fwd";
    private static Office365Model instance;
    private final HashMap<String, HashMap<String, Object>> lists = new HashMap<>();

    public static synchronized Office365Model getInstance() {
        if (instance == null) {
            Object stored = ModelFile.read(FILENAME);
            instance = stored instanceof Office365Model ? (Office365Model) stored : new Office365Model();
        }
        return instance;
    }

    public void persistData() {
        ModelFile.write(FILENAME, this);
    }

    public void removeModel() {
        lists.clear();
        ModelFile.delete(FILENAME);
    }

    public Date getLastUpdate(String key) {
        return (Date) getEntry(key).get("lastUpdate");
    }

    public boolean isRefresh(String key) {
        return (Boolean) getEntry(key).get("isRefresh");
    }

    public void setIsRefresh(String key, boolean isRefresh) {
        getEntry(key).put("isRefresh", isRefresh);
    }

    public Object getNextLink(String key) {
        HashMap<?, ?> moreItems = (HashMap<?, ?>) getEntry(key).get("moreItems");
        return moreItems != null ? moreItems.get("NEXT_LINK") : null;
    }

    public List<FolderVO> getFolderList(String key) {
        return getList(key);
    }

    public void setFolderList(String key, List<FolderVO> folders) {
        setList(key, new ArrayList<>(folders), null);
    }

    /**
     * The position of the Inbox in the folder list, or 0.
     */
    public int getInboxPosition(String key) {
        List<FolderVO> folders = getFolderList(key);
        for (int i = 0; i < folders.size(); i++) {
            if ("Inbox".equalsIgnoreCase(folders.get(i).getDisplayName())) return i;
        }
        return 0;
    }

    /**
     * Counts a message of the folder as read (one unread less) or as unread (one more).
     */
    public void markUnreadInFolder(String key, String folderId, boolean isRead) {
        for (FolderVO folder : getFolderList(key)) {
            if (folder.getId() != null && folder.getId().equals(folderId)) {
                folder.setUnreadItemCount(Math.max(0, folder.getUnreadItemCount() + (isRead ? -1 : 1)));
            }
        }
    }

    public List<EmailVO> getEmailList(String key) {
        return getList(key);
    }

    /**
     * Replaces the messages, or adds the next page after them when loadingMore is set (a message
     * already listed is not added twice).
     */
    public void setEmailList(String key, List<EmailVO> emails, HashMap<String, Object> moreItems, boolean loadingMore) {
        List<EmailVO> list = new ArrayList<>(loadingMore ? getEmailList(key) : new ArrayList<EmailVO>());
        for (EmailVO email : emails) {
            if (getEmail(list, email.getId()) == null) list.add(email);
        }
        setList(key, list, moreItems);
    }

    public EmailVO getEmail(String key, String id) {
        return getEmail(getEmailList(key), id);
    }

    public void deleteEmail(String key, String id) {
        List<EmailVO> list = new ArrayList<>(getEmailList(key));
        list.remove(getEmail(list, id));
        getEntry(key).put("list", list);
    }

    public void setAttachmentsInBody(String key, String emailId, List<AttachmentVO> attachments) {
        EmailVO email = getEmail(key, emailId);
        if (email != null) email.setAttachmentsInBody(attachments);
    }

    public List<ContactVO> getContactList(String key) {
        return getList(key);
    }

    public void setContactList(String key, List<ContactVO> contacts, HashMap<String, Object> moreItems, boolean loadingMore) {
        List<ContactVO> list = new ArrayList<>(loadingMore ? getContactList(key) : new ArrayList<ContactVO>());
        list.addAll(contacts);
        setList(key, list, moreItems);
    }

    public List<AttachmentVO> getAttachmentsList(String key) {
        return getList(key);
    }

    public void setAttachmentsList(String key, List<AttachmentVO> attachments) {
        setList(key, new ArrayList<>(attachments), null);
    }

    /**
     * Where the attachment was saved, or "" when it was not.
     */
    public String getPathOfAttachment(String key, String id) {
        AttachmentVO attachment = getAttachment(key, id);
        return attachment != null ? attachment.getPath() : "";
    }

    public void setPathToAttachment(String key, String id, String path) {
        AttachmentVO attachment = getAttachment(key, id);
        if (attachment != null) attachment.setPath(path);
    }

    /**
     * The attachment's content (Base64), or null when it was not downloaded.
     */
    public String getContentByteOfAttachment(String key, String id) {
        AttachmentVO attachment = getAttachment(key, id);
        return attachment != null ? attachment.getContentByte() : null;
    }

    public void setContentByteToAttachment(String key, String id, String contentByte) {
        AttachmentVO attachment = getAttachment(key, id);
        if (attachment != null) attachment.setContentByte(contentByte);
    }

    /**
     * The attachment with the id under the key, or null; a key of another list (a message's
     * inline images are looked up under its folder's key) has none.
     */
    private AttachmentVO getAttachment(String key, String id) {
        for (Object item : getList(key)) {
            if (item instanceof AttachmentVO && id != null && id.equals(((AttachmentVO) item).getId())) return (AttachmentVO) item;
        }
        return null;
    }

    private static EmailVO getEmail(List<EmailVO> emails, String id) {
        for (EmailVO email : emails) {
            if (email.getId() != null && email.getId().equals(id)) return email;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> getList(String key) {
        return (List<T>) getEntry(key).get("list");
    }

    private void setList(String key, List<?> list, HashMap<String, Object> moreItems) {
        HashMap<String, Object> entry = getEntry(key);
        entry.put("list", list);
        entry.put("moreItems", moreItems);
        entry.put("isRefresh", false);
        entry.put("lastUpdate", new Date());
    }

    private HashMap<String, Object> getEntry(String key) {
        HashMap<String, Object> entry = lists.get(key);
        if (entry == null) {
            entry = new HashMap<>();
            entry.put("list", new ArrayList<>());
            entry.put("isRefresh", false);
            entry.put("lastUpdate", new Date(0));
            lists.put(key, entry);
        }
        return entry;
    }
}
