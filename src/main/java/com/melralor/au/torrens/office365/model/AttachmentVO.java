/*
 * A Serializable holder for one mail attachment: id, name, content type, Base64 content, content
 * id, size and inline flag, plus the local path it is saved at.
 */
package com.melralor.au.torrens.office365.model;

import java.io.Serializable;

/**
 * An attachment of a message: its content (Base64) once downloaded, its path once saved.
 */
public class AttachmentVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String contentType;
    /**
     * Holds Base64 text in the same form that FileManager.getBytesEncoded produces.
     */
    private String contentByte;
    private String contentId;
    /**
     * FileManager adds these sizes together and checks the total against 4,000,000, so the value
     * is expected in bytes. It is set by the caller and never derived from contentByte.
     */
    private long size;
    private boolean inline;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentByte() {
        return contentByte;
    }

    public void setContentByte(String contentByte) {
        this.contentByte = contentByte;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isInline() {
        return inline;
    }

    public void setInline(boolean inline) {
        this.inline = inline;
    }

    /**
     * Starts as "" rather than null. FileManager.removeFile matches attachments by path and name
     * with Objects.equals, so two attachments that were never saved and share a name match each
     * other.
     */
    private String path = "";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
