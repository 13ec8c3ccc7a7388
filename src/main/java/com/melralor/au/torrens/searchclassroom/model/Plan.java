/*
 * Holds a floor plan's name, image and classroom list; the list may be null until a constructor,
 * setter or addClassroom fills it. Plans order by name, and addClassroom keeps classroom names
 * unique ignoring case, so FilterClassroom can add matches to a fresh plan copy without
 * duplicates.
 */
package com.melralor.au.torrens.searchclassroom.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold the building plan and the building plan image
 */
public class Plan implements Comparable<Plan>, Serializable {

  private String buildingPlanName;

  private String buildingPlanImage;

  private List<ClassRoom> classRooms;

  /**
   * Leaves image and classrooms null; the first addClassroom call creates the list.
   */
  public Plan(String buildingPlanName) {
    this.buildingPlanName = buildingPlanName;
  }

  /**
   * Stores the given list reference itself, so later additions through addClassroom change that
   * list.
   */
  public Plan(String buildingPlanName, String buildingPlanImage, List<ClassRoom> classRooms) {
    this.buildingPlanName = buildingPlanName;
    this.buildingPlanImage = buildingPlanImage;
    this.classRooms = classRooms;
  }

  public String getBuildingPlanName() {
    return buildingPlanName;
  }

  public void setBuildingPlanName(String buildingPlanName) {
    this.buildingPlanName = buildingPlanName;
  }

  public String getBuildingPlanImage() {
    return buildingPlanImage;
  }

  public void setBuildingPlanImage(String buildingPlanImage) {
    this.buildingPlanImage = buildingPlanImage;
  }

  public List<ClassRoom> getClassRooms() {
    return classRooms;
  }

  public void setClassRooms(List<ClassRoom> classRooms) {
    this.classRooms = classRooms;
  }

  /**
   * Method to add a classroom to the list within a plan. If the classroom already exists, don't do anything
   * @param classroom
   */
  public void addClassroom(ClassRoom classroom) {
    if (classRooms != null) {
      boolean classroomExists = false;

      for (ClassRoom classRoom : classRooms) {
        // Names compare ignoring case: with "Lab 1" present, adding "LAB 1" leaves the list
        // unchanged.
        if (classRoom.getClassroomName().equalsIgnoreCase(classroom.getClassroomName())) {
          classroomExists = true;
          break;
        }
      }

      if (!classroomExists) {
        classRooms.add(classroom);
      }
    } else {
      classRooms = new ArrayList<ClassRoom>();
      classRooms.add(classroom);
    }
  }

  @Override
  public int compareTo(Plan plan) {
    // Case-sensitive, unlike the duplicate check in addClassroom.
    return this.getBuildingPlanName().compareTo(plan.getBuildingPlanName());
  }
}
