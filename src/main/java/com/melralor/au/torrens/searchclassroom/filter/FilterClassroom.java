package com.melralor.au.torrens.searchclassroom.filter;

import com.melralor.au.torrens.searchclassroom.model.Building;
import com.melralor.au.torrens.searchclassroom.model.ClassRoom;
import com.melralor.au.torrens.searchclassroom.model.Plan;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to filter the List of buildings based on the Search Text
 *
 * @see FilterLevel
 */
public class FilterClassroom {

  private FilterLevel filterLevel;

  private List<Building> buildings;

  /**
   * Reused by every call: each call clears and refills this same list, so a list returned earlier
   * changes on the next call.
   */
  private List<Building> filteredList;

  /**
   * Constructor to assign the input values used for filtering at the given {@link FilterLevel}
   */
  public FilterClassroom(FilterLevel filterLevel, List<Building> buildings) {
    this.filterLevel = filterLevel;
    this.buildings = buildings;
  }

  /**
   * Main method to filter the List based on the search text. If the size of the
   * searchText is 0, just add the entire source list to the filtered list. If the
   * size of the search text is more than 0, then iterate through the source List and
   * check if any of child elements matches the search Text and if yes, then add to the
   * filtered List. Following are the steps what's done
   *
   * Level = 1 (meaning first exposed level to user). For this, it iterates through
   * the source List and compare the search text with building name. If it matches, then
   * that building object is added to the target list.
   *
   * Level = 2 (meaning second exposed level to user). This is the second level i.e. the
   * plans. So, it iterates through the source list, create a new building object and then
   * iterate through the plans, if the search text matches plan, then add the plan to the new building.
   * Every new building is added to the filtered list.
   *
   * Level = 3 (meaning third exposed level to user). This is the third level i.e. the
   * classrooms. So, it iterates through the source list, create a new building object and
   * then iterate through the plans of the building, create a new plan object and iterate
   * through the classrooms of each plan, if the search text matches classroom, then add the
   * plan to the new building, which is added to the filtered list if it has any plan.
   *
   * @param searchText
   * @return List<Building> based on the searchText
   */
  public List<Building> getFilteredList(String searchText) {

    // Created on the first call only. Later calls clear it in place instead of making a new list.
    if (filteredList == null) {
      filteredList = new ArrayList<>();
    } else {
      filteredList.clear();
    }

    // A null searchText throws here. An empty one returns the source buildings themselves, with
    // all their plans and classrooms, not copies.
    if (searchText.equals("")) {
      filteredList.addAll(buildings);
      return filteredList;
    }

    // Level 1:
    if (filterLevel == FilterLevel.BUILDING) {
      for (Building building : buildings) {
        if (isBuildingEligible(building, searchText)) {
          // Only the name and code are copied at this level, so matching buildings come back with
          // no plans.
          Building filteredBuilding = new Building(building.getBuildingName(), building.getBuildingCode());
          filteredList.add(filteredBuilding);
        }
      }
    } else if (filterLevel == FilterLevel.PLAN) {
      // Level 2:
      for (Building building : buildings) {
        // Every building is added at this level, even with no matching plan. Its plans then stay
        // null.
        Building filteredBuilding = new Building(building.getBuildingName(), building.getBuildingCode());
        if (building.getPlans() != null) {
          for (Plan plan : building.getPlans()) {
            if (isPlanEligible(plan, searchText)) {
              // The copy holds only the plan name, not the image or classrooms. addChildren merges
              // plans whose names are equal ignoring case.
              filteredBuilding.addChildren(new Plan(plan.getBuildingPlanName()), null);
            }
          }
        }
        filteredList.add(filteredBuilding);
      } // End of iterating through the source List
    } else if (filterLevel == FilterLevel.CLASSROOM){
      // Level 3:
      for (Building building : buildings) {
        // Create a building object
        Building filteredBuilding = new Building(building.getBuildingName(), building.getBuildingCode());

        if (building.getPlans() != null) {
          List<Plan> planList = new ArrayList<>();
          for (Plan plan : building.getPlans()) {
            // A copy per source plan with its name and picture; only the classrooms that match are
            // added to it.
            Plan planForBuilding = new Plan(plan.getBuildingPlanName(), plan.getBuildingPlanImage(), null);
            if (plan.getClassRooms() != null) {
              for (ClassRoom classRoom : plan.getClassRooms()) {
                if (isClassroomEligible(classRoom, searchText)) {

                  // Since the class room is matching the search text, add the class room to the plan object
                  planForBuilding.addClassroom(classRoom);

                  // Check if plan already exists within planList
                  boolean planExist = false;
                  // Compared by name ignoring case. For the second matching classroom of the same
                  // plan, planForBuilding is already in the list, so its classroom is kept through
                  // that reference. A later source plan whose name is equal ignoring case is not
                  // added, and its matches are not kept.
                  for (Plan pln : planList) {
                    if (isPlanPresent(pln, planForBuilding)) {
                      planExist = true;
                      break;
                    }
                  }

                  // If plan doesn't exist, add it to the list
                  if (!planExist) {
                    planList.add(planForBuilding);
                  }
                }
              }
            }
          }

          // If planList is not empty, then add it to the newly created building object
          if (!planList.isEmpty()) {
            filteredBuilding.setPlans(planList);
            filteredList.add(filteredBuilding);
          }
        }
      }
    }
    return filteredList;
  }

  /**
   * To get the unfiltered list, i.e. all buildings
   * @return
   */
  public List<Building> getFilteredList() {
    // Same as an empty search: the source buildings are returned as they are.
    return getFilteredList("");
  }

  /**
   * To check if a building name matches the search text. If it does, return true
   * @param building
   * @param searchText
   * @return true if it matches else false
   */
  private boolean isBuildingEligible(Building building, String searchText) {
    // Case-insensitive substring match using default-locale lowercasing. For example, "lib"
    // matches "Main Library". A null name throws.
    if (building.getBuildingName().toLowerCase().contains(searchText.toLowerCase())) {
      return true;
    }
    return false;
  }

  /**
   * To check if the plan name matches the search text. If it does, return true
   * @param plan
   * @param searchText
   * @return
   */
  private boolean isPlanEligible(Plan plan, String searchText) {
    if (plan.getBuildingPlanName().toLowerCase().contains(searchText.toLowerCase())) {
      return true;
    }
    return false;
  }

  /**
   * To check if the class room name matches the search text. If it does, return true
   * @param classRoom
   * @param searchText
   * @return
   */
  private boolean isClassroomEligible(ClassRoom classRoom, String searchText) {
    if (classRoom.getClassroomName().toLowerCase().contains(searchText.toLowerCase())) {
      return true;
    }
    return false;
  }

  /**
   * To check if the plan already exists in the list
   * @param planList
   * @param checkPlan
   * @return
   */
  private boolean isPlanPresent(Plan planList, Plan checkPlan) {
    // Only the names are compared, ignoring case. Images and classrooms are not considered.
    if (planList.getBuildingPlanName().equalsIgnoreCase(checkPlan.getBuildingPlanName())) {
      return true;
    }
    return false;
  }
}
