/*
 * Serializable bean for one help row; iconName holds an int, not text, and nothing here checks its
 * value.
 */
package com.melralor.au.torrens.settings.model;

import java.io.Serializable;

/**
 * A help entry: title, description and icon.
 */
public class SettingsHelpVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String desc;
    private int iconName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIconName() {
        return iconName;
    }

    public void setIconName(int iconName) {
        this.iconName = iconName;
    }
}
