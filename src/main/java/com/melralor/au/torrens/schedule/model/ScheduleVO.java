/*
 * Holds one timetable cell as a plain serializable bean, with a private field and a getter/setter
 * pair per value. Every value except level and multipleItem is a String, so times, row, column,
 * span and colours are neither parsed nor checked here. Header rows and class rows share this one
 * type and are told apart only by level.
 */
package com.melralor.au.torrens.schedule.model;

import java.io.Serializable;

/**
 * A class of the timetable, or a day header row (level 0 day, 1 class).
 */
public class ScheduleVO implements Serializable {
    /**
     * Fixed at 1 so stored copies stay readable while the class shape stays compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Stored as text; no time format is checked, and endTime is not compared with it.
     */
    private String startTime;
    private String endTime;
    private String subjectHours;
    private String classroom;
    private String day;
    private String date;
    private String dayName;
    private String classroomType;
    private String courseCode;
    private String courseName;
    private String professor;
    private String campus;
    /**
     * Row and column are text; any numeric use has to parse them first.
     */
    private String row;
    private String column;
    private String sectionId;
    private String college;
    /**
     * Kept as text like the other grid values; a caller that needs a count must parse it.
     */
    private String spanModules;
    /**
     * Stored as received, like borderColor; no colour format is checked.
     */
    private String backgroundColor;
    private String borderColor;
    private String dueDate;
    /**
     * A String, not a boolean; this class gives no meaning to its values.
     */
    private String dueFlag;
    /**
     * Stored apart from the boolean multipleItem; nothing here keeps the two consistent.
     */
    private String multipleItemPosition;
    private String note;
    private String cellId;
    /**
     * A new instance starts at 0, the day-header level, until setLevel is called.
     */
    private int level;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSubjectHours() {
        return subjectHours;
    }

    public void setSubjectHours(String subjectHours) {
        this.subjectHours = subjectHours;
    }

    public String getClassroom() {
        return classroom;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public String getClassroomType() {
        return classroomType;
    }

    public void setClassroomType(String classroomType) {
        this.classroomType = classroomType;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getProfessor() {
        return professor;
    }

    public void setProfessor(String professor) {
        this.professor = professor;
    }

    public String getCampus() {
        return campus;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getSpanModules() {
        return spanModules;
    }

    public void setSpanModules(String spanModules) {
        this.spanModules = spanModules;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDueFlag() {
        return dueFlag;
    }

    public void setDueFlag(String dueFlag) {
        this.dueFlag = dueFlag;
    }

    public String getMultipleItemPosition() {
        return multipleItemPosition;
    }

    public void setMultipleItemPosition(String multipleItemPosition) {
        this.multipleItemPosition = multipleItemPosition;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Defaults to false; though declared after the accessors, it is serialized like every other
     * instance field.
     */
    private boolean multipleItem;

    public boolean getMultipleItem() {
        return multipleItem;
    }

    public void setMultipleItem(boolean multipleItem) {
        this.multipleItem = multipleItem;
    }
}
