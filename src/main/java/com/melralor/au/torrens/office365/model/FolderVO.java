/*
 * Holds one mail folder's id, name, parent id and item counts as a plain serializable bean.
 * Office365Model keeps lists of these per key, finds the Inbox by displayName while ignoring case,
 * and changes unreadItemCount when a message's read state changes.
 */
package com.melralor.au.torrens.office365.model;

import java.io.Serializable;

/**
 * A mail folder.
 */
public class FolderVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String displayName;
    private String parentFolderId;
    /**
     * The three counts are ints that start at 0, and nothing here checks them. Office365Model's
     * markUnreadInFolder keeps unreadItemCount from going below 0.
     */
    private int childFolderCount;
    private int unreadItemCount;
    private int totalItemCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public int getChildFolderCount() {
        return childFolderCount;
    }

    public void setChildFolderCount(int childFolderCount) {
        this.childFolderCount = childFolderCount;
    }

    public int getUnreadItemCount() {
        return unreadItemCount;
    }

    public void setUnreadItemCount(int unreadItemCount) {
        this.unreadItemCount = unreadItemCount;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }
}
