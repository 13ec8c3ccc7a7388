/*
 * Holds one row of the contact list, which is either an area header or a contact, as plain text
 * fields plus an int level. One class serves both kinds of row, so which fields are filled depends
 * on the row, and unfilled ones stay null.
 */
package com.melralor.au.torrens.contactus.model;

import java.io.Serializable;

/**
 * A contact, or an area header row (level 0 header, 1 contact).
 */
public class ContactUsVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private String name;
    private String phone;
    private String email;
    private String course;
    private String areaName;
    /**
     * cellid is kept as text exactly as given.
     */
    private String cellid;
    /**
     * An int, so a row whose level is never set reads 0.
     */
    private int level;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getCellid() {
        return cellid;
    }

    public void setCellid(String cellid) {
        this.cellid = cellid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
