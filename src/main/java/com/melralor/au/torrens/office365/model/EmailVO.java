/*
 * Holds one mail message as plain fields: ids, timestamps, subject, body, sender, flags, recipient
 * lists and the attachments shown in the body. Timestamps and three yes/no values are kept as
 * text, while hasAttachments, read and syncReadStatus are booleans. Nothing here parses or
 * validates any value. Recipients are lists of string maps whose keys are chosen by the code that
 * builds them.
 */
package com.melralor.au.torrens.office365.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A mail message.
 */
public class EmailVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    /**
     * The four timestamps stay text exactly as received. Nothing here parses them, so a caller
     * converts them before comparing them as times.
     */
    private String createdDateTime;
    private String lastModifiedDateTime;
    private String receivedDateTime;
    private String sentDateTime;
    private String subject;
    /**
     * Stored on its own and not derived from bodyContent.
     */
    private String bodyPreview;
    /**
     * The content type is not checked against the body it describes.
     */
    private String bodyContentType;
    private String bodyContent;
    private String fromName;
    private String fromEmail;
    private String replyTo;
    private String conversationId;
    private String inferenceClassification;
    private String parentFolderId;
    /**
     * These three values are text, not booleans, so a value such as "true" is kept exactly as
     * written.
     */
    private String isDeliveryReceiptRequested;
    private String isReadReceiptRequested;
    private String isDraft;
    /**
     * Set by the caller and not derived from attachmentsInBody, so the two can disagree.
     */
    private boolean hasAttachments;
    private boolean read;
    /**
     * A separate flag from read. Nothing in this class links the two.
     */
    private boolean syncReadStatus;
    /**
     * Each recipient is a HashMap<String, String> whose keys this class does not fix. All three
     * lists stay null until set, so readers must check for null.
     */
    private List<HashMap<String, String>> toRecipients;
    private List<HashMap<String, String>> ccRecipients;
    private List<HashMap<String, String>> bccRecipients;
    /**
     * Stays null, not empty, until it is set.
     */
    private List<AttachmentVO> attachmentsInBody;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(String lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public String getReceivedDateTime() {
        return receivedDateTime;
    }

    public void setReceivedDateTime(String receivedDateTime) {
        this.receivedDateTime = receivedDateTime;
    }

    public String getSentDateTime() {
        return sentDateTime;
    }

    public void setSentDateTime(String sentDateTime) {
        this.sentDateTime = sentDateTime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBodyPreview() {
        return bodyPreview;
    }

    public void setBodyPreview(String bodyPreview) {
        this.bodyPreview = bodyPreview;
    }

    public String getBodyContentType() {
        return bodyContentType;
    }

    public void setBodyContentType(String bodyContentType) {
        this.bodyContentType = bodyContentType;
    }

    public String getBodyContent() {
        return bodyContent;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getInferenceClassification() {
        return inferenceClassification;
    }

    public void setInferenceClassification(String inferenceClassification) {
        this.inferenceClassification = inferenceClassification;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public void setIsDeliveryReceiptRequested(String isDeliveryReceiptRequested) {
        this.isDeliveryReceiptRequested = isDeliveryReceiptRequested;
    }

    public void setIsReadReceiptRequested(String isReadReceiptRequested) {
        this.isReadReceiptRequested = isReadReceiptRequested;
    }

    public void setIsDraft(String isDraft) {
        this.isDraft = isDraft;
    }

    public boolean isHasAttachments() {
        return hasAttachments;
    }

    public void setHasAttachments(boolean hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isSyncReadStatus() {
        return syncReadStatus;
    }

    public void setSyncReadStatus(boolean syncReadStatus) {
        this.syncReadStatus = syncReadStatus;
    }

    public List<HashMap<String, String>> getToRecipients() {
        return toRecipients;
    }

    /**
     * The list is stored without a copy, so later changes made by the caller show here. The same
     * holds for the other list setters.
     */
    public void setToRecipients(List<HashMap<String, String>> toRecipients) {
        this.toRecipients = toRecipients;
    }

    public List<HashMap<String, String>> getCcRecipients() {
        return ccRecipients;
    }

    public void setCcRecipients(List<HashMap<String, String>> ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public List<HashMap<String, String>> getBccRecipients() {
        return bccRecipients;
    }

    public void setBccRecipients(List<HashMap<String, String>> bccRecipients) {
        this.bccRecipients = bccRecipients;
    }

    public List<AttachmentVO> getAttachmentsInBody() {
        return attachmentsInBody;
    }

    public void setAttachmentsInBody(List<AttachmentVO> attachmentsInBody) {
        this.attachmentsInBody = attachmentsInBody;
    }
}
