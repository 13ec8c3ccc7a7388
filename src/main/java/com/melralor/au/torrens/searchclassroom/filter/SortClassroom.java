/*
 * Sorts a building tree in place by name, going only as deep as the FilterLevel given at
 * construction. BUILDING orders only the outer list, PLAN also orders each building's plans, and
 * CLASSROOM also orders each plan's classrooms. Null child lists are skipped.
 */
package com.melralor.au.torrens.searchclassroom.filter;

import com.melralor.au.torrens.searchclassroom.model.Building;
import com.melralor.au.torrens.searchclassroom.model.Plan;

import java.util.Collections;
import java.util.List;

public class SortClassroom {

  private FilterLevel filterLevel;

  private List<Building> buildings;

  /**
   * Keeps the caller's list itself, so sort() reorders that list and returns the same object.
   */
  public SortClassroom(FilterLevel filterLevel, List<Building> buildings) {
    this.filterLevel = filterLevel;
    this.buildings = buildings;
  }

  public List<Building> sort() {
    if (filterLevel == FilterLevel.BUILDING) {
      Collections.sort(buildings);
    } else if (filterLevel == FilterLevel.PLAN) {
      Collections.sort(buildings);

      for (Building building : buildings) {
        if (building.getPlans() != null) {
          Collections.sort(building.getPlans());
        }
      }
    } else if (filterLevel == FilterLevel.CLASSROOM) {
      Collections.sort(buildings);

      for (Building building : buildings) {
        if (building.getPlans() != null) {
          Collections.sort(building.getPlans());
          for (Plan plan : building.getPlans()) {
            if (plan.getClassRooms() != null) {
              Collections.sort(plan.getClassRooms());
            }
          }
        }
      }
    }

    return buildings;
  }
}
