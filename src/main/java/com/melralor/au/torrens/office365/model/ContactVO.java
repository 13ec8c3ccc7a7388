/*
 * A plain Serializable record of a mail contact: id, display name and email address, each stored
 * as given.
 */
package com.melralor.au.torrens.office365.model;

import java.io.Serializable;

/**
 * A mail contact.
 */
public class ContactVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String displayName;
    /**
     * The address is neither validated nor normalised, so differences in case are kept.
     */
    private String email;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
