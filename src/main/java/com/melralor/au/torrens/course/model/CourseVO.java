/*
 * Describes one row of the course list, which may be a course, a period or a subject, as text
 * fields plus an int level. Rows can be copied with clone. compareTo orders rows by subject name
 * and then by subject code, ignoring case, so a list of them can be sorted with Collections.sort.
 */
package com.melralor.au.torrens.course.model;

import java.io.Serializable;

/**
 * A subject the user is enrolled in, or a course or period header row above subjects (level 0 course, 1 period, 2 subject).
 */
public class CourseVO implements Serializable, Cloneable, Comparable<CourseVO> {
    private static final long serialVersionUID = 1L;
    private String courseId;
    private String courseNC;
    private String courseName;
    private String subjectName;
    private String courseCodeDisplay;
    private String period;
    private String type;
    private String subjectOverview;
    private String professorArrayNew;
    private String subjectCode;
    private String subjectCodeBB;
    private String courseIdLMS;
    private String courseData;
    private String programName;
    /**
     * Reads 0 when it is never set.
     */
    private int level;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseNC() {
        return courseNC;
    }

    public void setCourseNC(String courseNC) {
        this.courseNC = courseNC;
    }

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

    public String getCourseCodeDisplay() {
        return courseCodeDisplay;
    }

    public void setCourseCodeDisplay(String courseCodeDisplay) {
        this.courseCodeDisplay = courseCodeDisplay;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubjectOverview() {
        return subjectOverview;
    }

    public void setSubjectOverview(String subjectOverview) {
        this.subjectOverview = subjectOverview;
    }

    public String getProfessorArrayNew() {
        return professorArrayNew;
    }

    public void setProfessorArrayNew(String professorArrayNew) {
        this.professorArrayNew = professorArrayNew;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getSubjectCodeBB() {
        return subjectCodeBB;
    }

    public void setSubjectCodeBB(String subjectCodeBB) {
        this.subjectCodeBB = subjectCodeBB;
    }

    public String getCourseIdLMS() {
        return courseIdLMS;
    }

    public void setCourseIdLMS(String courseIdLMS) {
        this.courseIdLMS = courseIdLMS;
    }

    public String getCourseData() {
        return courseData;
    }

    public String getProgramName() {
        return programName;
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

    /**
     * The type id that the backend sends as "typeId" ("BB" for Blackboard subjects).
     */
    public String getTypeId() {
        // Reads the same field as getType, so the two always return the same value.
        return type;
    }

    /**
     * Subjects in name order, then code order; null sorts first.
     */
    @Override
    public int compareTo(CourseVO other) {
        // Names decide first, and codes only break ties between equal names.
        int byName = compare(subjectName, other.subjectName);
        return byName != 0 ? byName : compare(subjectCode, other.subjectCode);
    }

    private static int compare(String a, String b) {
        // Null sorts first: compare(null, "x") is -1, compare("x", null) is 1, and two nulls give
        // 0.
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        // Case is ignored, so ("Algebra", "MA2") against ("algebra", "MA1") ties on name and the
        // codes decide. The result is positive, so the second row sorts first.
        return a.compareToIgnoreCase(b);
    }
}
