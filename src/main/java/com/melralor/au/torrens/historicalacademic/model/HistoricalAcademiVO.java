/*
 * Holds one row of the academic record, either a course header or a past result, as text fields
 * plus an int level. It also implements Groupable and exposes clone so that rows can be copied.
 */
package com.melralor.au.torrens.historicalacademic.model;

import com.melralor.appcore.utils.Groupable;
import java.io.Serializable;

/**
 * A past result of the academic record, or a course header row (level 0 header, 1 result).
 */
public class HistoricalAcademiVO implements Serializable, Groupable {
    private static final long serialVersionUID = 1L;
    private String courseName;
    private String subjectName;
    private String subjectCode;
    /**
     * dateAttained and markValue stay text. Nothing here parses a date or converts a mark such as
     * "75" to a number, so a caller must do that before comparing or calculating.
     */
    private String dateAttained;
    private String markValue;
    private String gradeDescription;
    /**
     * Reads 0 when it is never set.
     */
    private int level;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getDateAttained() {
        return dateAttained;
    }

    public void setDateAttained(String dateAttained) {
        this.dateAttained = dateAttained;
    }

    public String getMarkValue() {
        return markValue;
    }

    public void setMarkValue(String markValue) {
        this.markValue = markValue;
    }

    public String getGradeDescription() {
        return gradeDescription;
    }

    public void setGradeDescription(String gradeDescription) {
        this.gradeDescription = gradeDescription;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
