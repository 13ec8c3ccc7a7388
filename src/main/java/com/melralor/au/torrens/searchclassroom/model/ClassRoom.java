/*
 * Holds a classroom's name and the image that locates it within a plan, and orders classrooms by
 * name for SortClassroom.
 */
package com.melralor.au.torrens.searchclassroom.model;

import java.io.Serializable;

/**
 * Class to hold the building class room and the location image within the plan
 */
public class ClassRoom implements Comparable<ClassRoom>, Serializable  {

  private String classroomImage;

  private String classroomName;

  public ClassRoom(String classroomImage, String classroomName) {
    this.classroomImage = classroomImage;
    this.classroomName = classroomName;
  }

  public String getClassroomImage() {
    return classroomImage;
  }

  public void setClassroomImage(String classroomImage) {
    this.classroomImage = classroomImage;
  }

  public String getClassroomName() {
    return classroomName;
  }

  public void setClassroomName(String classroomName) {
    this.classroomName = classroomName;
  }

  @Override
  public int compareTo(ClassRoom classroom) {
    // Case-sensitive String comparison, so "Room B" sorts before "room a"; Plan.addClassroom
    // matches names ignoring case, which this ordering does not.
    return this.getClassroomName().compareTo(classroom.getClassroomName());
  }
}
