/*
 * Plain serializable bean of the user's profile: names, ids, phones, e-mails, birth date, image
 * URL, emergency contact and two addresses. All are held as Strings with no checks, parsing or
 * defaults, so each getter returns null until its setter runs. ProfileModel stores these by key.
 */
package com.melralor.au.torrens.profile.model;

import java.io.Serializable;

/**
 * The user's profile; the contact and address fields hold JSON text.
 */
public class ProfileVO implements Serializable {
    /**
     * Fixed at 1L so the stream's class check passes, as long as the fields stay compatible with
     * what ProfileModel's file holds.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * mobile, workPhone and phone are separate values. Nothing here copies or normalizes one into
     * another.
     */
    private String mobile;
    private String otherEmail;
    private String userId;
    /**
     * The birth date is text in whatever form the setter receives, and no date parsing happens
     * here.
     */
    private String birthDate;
    private String workPhone;
    private String phone;
    private String preferredName;
    /**
     * collegeEmail and otherEmail are two independent addresses, and neither is validated.
     */
    private String collegeEmail;
    private String imgUrl;
    /**
     * A caller must parse these before reading single parts. The setters store the text exactly as
     * given.
     */
    private String emergencyContact;
    private String homeAddress;
    private String mailingAddress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOtherEmail() {
        return otherEmail;
    }

    public void setOtherEmail(String otherEmail) {
        this.otherEmail = otherEmail;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    public String getCollegeEmail() {
        return collegeEmail;
    }

    public void setCollegeEmail(String collegeEmail) {
        this.collegeEmail = collegeEmail;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getEmergencyContact() {
        return emergencyContact;
    }

    public void setEmergencyContact(String emergencyContact) {
        this.emergencyContact = emergencyContact;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getMailingAddress() {
        return mailingAddress;
    }

    public void setMailingAddress(String mailingAddress) {
        this.mailingAddress = mailingAddress;
    }
}
