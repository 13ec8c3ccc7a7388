/*
 * Depth at which FilterClassroom and SortClassroom work: building, plan or classroom.
 */
package com.melralor.au.torrens.searchclassroom.filter;

public enum FilterLevel {
  BUILDING,
  PLAN,
  CLASSROOM
}
