/*
 * Serializable bean for one settings row; SettingsListFragment sets header to true exactly when
 * the key is null.
 */
package com.melralor.au.torrens.settings.model;

import java.io.Serializable;

/**
 * A row of the settings list: a section header or an entry, named by its key.
 */
public class SettingsVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private boolean header;
    /**
     * Starts true, unlike header; the settings list fragment never changes it.
     */
    private boolean available = true;

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
