package com.melralor.au.torrens.searchclassroom;

import com.melralor.au.torrens.searchclassroom.model.Building;
import com.melralor.au.torrens.searchclassroom.model.Plan;

/**
 * This interface manages interaction when an individual plan is clicked.
 */
public interface PlanClickListener {
    /**
     * Called when a plan's arrow is tapped, together with the building that owns the plan.
     */
    void onPlanClicked(Building building, Plan plan);
}
