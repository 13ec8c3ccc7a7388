package com.melralor.au.torrens.publicinfo.model;

/**
 * The sign-in help text last fetched from the backend.
 */
public class HowToLoginVO {
    private String information;

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }
}
