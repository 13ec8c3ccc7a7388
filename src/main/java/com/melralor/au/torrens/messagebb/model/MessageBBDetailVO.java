/*
 * Serializable value object that holds one message's display text, its date, a LEFT or RIGHT type
 * and a separate string kept for comparison, all read and written through plain getters and
 * setters with no validation.
 */
package com.melralor.au.torrens.messagebb.model;

import java.io.Serializable;

public class MessageBBDetailVO implements Serializable {

	private static final long serialVersionUID = 8921417445833413168L;

	/**
	 * Only two sides exist; a type field that was never set stays null.
	 */
	public static enum  TYPE {
		LEFT,
		RIGHT,
	}

	private String messageDisplay;
	private String messageDate;
	private TYPE type;
	private String messageToCompare;

	public String getMessageDisplay() {
		return messageDisplay;
	}

	public void setMessageDisplay(String messageDisplay) {
		this.messageDisplay = messageDisplay;
	}

	public String getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public String getMessageToCompare() {
		return messageToCompare;
	}

	public void setMessageToCompare(String messageToCompare) {
		this.messageToCompare = messageToCompare;
	}
}
