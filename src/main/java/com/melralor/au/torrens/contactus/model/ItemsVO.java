/*
 * One entry of a contact group, with name, phone, email, course and link kept as text. None is
 * validated, and which ones are filled depends on the entry.
 */
package com.melralor.au.torrens.contactus.model;

import java.io.Serializable;

/**
 * A contact of a group: phone, email or web link.
 */
public class ItemsVO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * type is free text. This class doesn't tie it to whether phone, email or link is the field
     * that is set.
     */
    private String type;
    private String name;
    private String phone;
    private String email;
    private String course;
    /**
     * Stored as given and not checked to be a valid link.
     */
    private String link;
    private String cellId;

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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }
}
