/*
 * Holds a building's name, code and plan list, which stays null until a constructor or setter
 * supplies it or addChildren creates it. Buildings order by name.
 */
package com.melralor.au.torrens.searchclassroom.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold the Building Name and Building Code
 */
public class Building implements Comparable<Building>, Serializable {

  private String buildingName;

  private String buildingCode;

  private List<Plan> plans;

  /**
   * Leaves plans null; FilterClassroom and SortClassroom check for null before iterating.
   */
  public Building(String buildingName, String buildingCode) {
    this.buildingName = buildingName;
    this.buildingCode = buildingCode;
  }

  public Building(String buildingName, String buildingCode, List<Plan> plans) {
    this.buildingName = buildingName;
    this.buildingCode = buildingCode;
    this.plans = plans;
  }

  public String getBuildingName() {
    return buildingName;
  }

  public void setBuildingName(String buildingName) {
    this.buildingName = buildingName;
  }

  public String getBuildingCode() {
    return buildingCode;
  }

  public void setBuildingCode(String buildingCode) {
    this.buildingCode = buildingCode;
  }

  public List<Plan> getPlans() {
    return plans;
  }

  public void setPlans(List<Plan> plans) {
    this.plans = plans;
  }

  /**
   * Internal method to add the plan and class room to the list of the building
   *
   * @param plan
   * @param classroom
   */
  public void addChildren(Plan plan, ClassRoom classroom) {
    // Plan names compare ignoring case: with "Level 1" present, a new "level 1" is not added and
    // only the classroom is passed to the existing plan through addClassroom.
    if (plans != null) {
      boolean planExists = false;
      Plan matchPlan = null;

      for (Plan pln : plans) {
        if (pln.getBuildingPlanName().equalsIgnoreCase(plan.getBuildingPlanName())) {
          matchPlan = pln;
          planExists = true;
          break;
        }
      }

      if (!planExists) {
        plans.add(plan);
      } else {
        if (matchPlan != null) {
          matchPlan.addClassroom(classroom);
        }
      }
    } else {
      // A missing list is created with just this plan; the classroom argument goes unused here.
      plans = new ArrayList<>();
      plans.add(plan);
    }
  }

  @Override
  public int compareTo(Building building) {
    // Case-sensitive ordering, so "Zeta" sorts before "annex" since uppercase letters have lower
    // code points.
    return this.getBuildingName().compareTo(building.getBuildingName());
  }
}
