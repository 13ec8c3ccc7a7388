package com.melralor.au.torrens.utils;

/**
 * A date and a time of day, each as display text.
 */
public class DateTime {
    private String date;
    private String time;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
