/*
 * Holds one announcement as plain text fields with getters and setters and no logic. Each value,
 * including date and links, is stored exactly as set, null included. The class is Serializable so
 * it can pass through Java serialization such as ObjectSerializer's.
 */
package com.melralor.au.torrens.announcement.model;

import java.io.Serializable;

/**
 * An announcement, of the university or of a subject.
 */
public class AnnouncementVO implements Serializable {
    /**
     * A fixed version id lets copies serialized earlier still read back after compatible field
     * changes. Changing it makes those copies fail to load.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String code;
    private String reference;
    private String subreference;
    private String title;
    private String annCourseCodeDisplay;
    /**
     * The date stays text: nothing here parses it or checks its format, so a caller must convert
     * it before comparing dates as times.
     */
    private String date;
    private String description;
    /**
     * Set separately from description. Nothing in this class derives one from the other, so a
     * caller that changes one must set the other to keep them in step.
     */
    private String descriptionNoHtml;
    private String principalId;
    private String principalName;
    /**
     * imgUrl and url are independent values, and neither is checked to be a well-formed link.
     */
    private String imgUrl;
    private String url;
    private String senderName;
    /**
     * status and the other descriptive fields below are free text. No allowed set of values is
     * enforced here.
     */
    private String status;
    private String discussionId;
    private String discussionMessage;
    private String type;
    private String courseName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getSubreference() {
        return subreference;
    }

    public void setSubreference(String subreference) {
        this.subreference = subreference;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnnCourseCodeDisplay() {
        return annCourseCodeDisplay;
    }

    public void setAnnCourseCodeDisplay(String annCourseCodeDisplay) {
        this.annCourseCodeDisplay = annCourseCodeDisplay;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionNoHtml() {
        return descriptionNoHtml;
    }

    public void setDescriptionNoHtml(String descriptionNoHtml) {
        this.descriptionNoHtml = descriptionNoHtml;
    }

    public String getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(String principalId) {
        this.principalId = principalId;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public void setPrincipalName(String principalName) {
        this.principalName = principalName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDiscussionId() {
        return discussionId;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public String getDiscussionMessage() {
        return discussionMessage;
    }

    public void setDiscussionMessage(String discussionMessage) {
        this.discussionMessage = discussionMessage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
