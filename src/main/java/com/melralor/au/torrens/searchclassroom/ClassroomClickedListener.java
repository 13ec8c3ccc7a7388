package com.melralor.au.torrens.searchclassroom;

import com.melralor.au.torrens.searchclassroom.model.Building;
import com.melralor.au.torrens.searchclassroom.model.ClassRoom;
import com.melralor.au.torrens.searchclassroom.model.Plan;

/**
 * This interface manages the interaction when an individual classroom is clicked.
 */
public interface ClassroomClickedListener {
    /**
     * Called with the building and plan that contain the tapped classroom.
     */
    void onClassroomClicked(Building building, Plan plan, ClassRoom classRoom);
}
