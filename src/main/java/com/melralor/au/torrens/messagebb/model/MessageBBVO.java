/*
 * Serializable value object for one message-board entry, carrying sender, recipients, course,
 * content, attachment and timing details as independent string fields. Each field is read and
 * written through a plain getter and setter with no validation, conversion or cross-field checks.
 * Every value, including flags such as read or attachment state, therefore stays exactly the
 * string the caller supplied, and starts as null.
 */
package com.melralor.au.torrens.messagebb.model;

import java.io.Serializable;

public class MessageBBVO implements Serializable {

	/**
	 * A fixed serial version keeps Java serialization from computing one from the class shape, so
	 * stored instances still match while the fields are unchanged.
	 */
	private static final long serialVersionUID = -4597285704541169689L;
	/**
	 * Attachment presence is held as text, not a boolean, and what its value means is left to
	 * callers.
	 */
	private String hasAttachement;
	private String attachedFileName;
	private String attachedURL;
	private String recepients;
	private String senderName;
	private String dateTime;		// Date and Time
	/**
	 * Read state is likewise a string, with no allowed values enforced here.
	 */
	private String hasBeenRead;
	private String courseCode;
	private String id;
	private String sender;
	private String content;
	private String desc;
	private String attachedLink;	// Attached Link
	private String courseName;
	/**
	 * Kept apart from dateTime; setting one never updates the other.
	 */
	private String dateTimeShow;
	/**
	 * Stored as one string rather than a list, and nothing here splits or joins it.
	 */
	private String usersToNotifyString;

	public String getUsersToNotifyString() {
		return usersToNotifyString;
	}

	public void setUsersToNotifyString(String usersToNotifyString) {
		this.usersToNotifyString = usersToNotifyString;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getHasBeenRead() {
		return hasBeenRead;
	}

	public void setHasBeenRead(String hasBeenRead) {
		this.hasBeenRead = hasBeenRead;
	}

	public String getHasAttachement() {
		return hasAttachement;
	}

	public void setHasAttachement(String hasAttachement) {
		this.hasAttachement = hasAttachement;
	}

	public String getAttachedURL() {
		return attachedURL;
	}

	public void setAttachedURL(String attachedURL) {
		this.attachedURL = attachedURL;
	}

	public String getRecepients() {
		return recepients;
	}

	public void setRecepients(String recepients) {
		this.recepients = recepients;
	}

	public String getAttachedFileName() {
		return attachedFileName;
	}

	public void setAttachedFileName(String attachedFileName) {
		this.attachedFileName = attachedFileName;
	}

	public String getCourseCode() {
		return courseCode;
	}

	public void setCourseCode(String courseCode) {
		this.courseCode = courseCode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttachedLink() {
		return attachedLink;
	}

	public void setAttachedLink(String attachedLink) {
		this.attachedLink = attachedLink;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getDateTimeShow() {
		return dateTimeShow;
	}

	public void setDateTimeShow(String dateTimeShow) {
		this.dateTimeShow = dateTimeShow;
	}

}
