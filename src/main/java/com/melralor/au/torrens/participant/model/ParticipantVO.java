/*
 * Plain serializable bean of a participant's ids, names, contact and image fields, status texts
 * and two flags. All text fields are Strings that stay null until set, with no parsing or checks
 * here.
 */
package com.melralor.au.torrens.participant.model;

import java.io.Serializable;

/**
 * A participant of a subject (id "-1" is the signed-in user).
 */
public class ParticipantVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String username;
    private String email;
    private String fullImage;
    private String iconImage;
    /**
     * lastSeen and deltaSeconds are kept as text, and nothing here converts them to times or
     * numbers.
     */
    private String lastSeen;
    private String profileName;
    private String deltaSeconds;
    private String rosterData;
    private String statusIcon;
    private String imageUrl;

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

    /**
     * username, iconImage, deltaSeconds and imageUrl have setters but no getters in this class.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullImage() {
        return fullImage;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setDeltaSeconds(String deltaSeconds) {
        this.deltaSeconds = deltaSeconds;
    }

    public String getRosterData() {
        return rosterData;
    }

    public void setRosterData(String rosterData) {
        this.rosterData = rosterData;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * blocked is a Boolean that starts at FALSE, but setBlocked accepts null, so callers that
     * unbox getBlocked() must allow for null. Field initializers do not run when an instance is
     * deserialized, so in that case the value comes from the stream.
     */
    private Boolean blocked = Boolean.FALSE;
    /**
     * This is a primitive, so it is false by default and never null.
     */
    private boolean checked;

    public Boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
