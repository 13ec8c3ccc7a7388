/*
 * Drives the outer level of a two-level classroom list. Each building is a group, and each group
 * has a single child row. That row is itself a nested expandable list of the building's plans and
 * their classrooms, backed by PlanAndClassroomLevelAdapter. The click listeners set on this
 * adapter are handed to each nested adapter when its row is built. The isSearching flag decides
 * whether the nested plan groups open expanded or collapsed.
 */
package com.melralor.au.torrens.searchclassroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.searchclassroom.model.Building;
import com.melralor.au.torrens.searchclassroom.model.Plan;

import java.util.List;

/**
 * This class manages the levels of buildings, plans and classrooms.
 */
public class BuildingLevelAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Building> buildings;
    /**
     * Both listeners may stay null. They are copied into each nested adapter when a child row is
     * built, so set them before children are first drawn; rows built earlier keep the value they
     * were given.
     */
    private ClassroomClickedListener mClassroomClickedListener;
    private PlanClickListener mPlanClickListener;
    /**
     * Fixed at construction: true expands every plan group in each nested list, false collapses
     * them all.
     */
    private boolean isSearching;

    public BuildingLevelAdapter(List<Building> buildings, Context context, boolean isSearching) {
        this.context = context;
        this.buildings = buildings;
        this.isSearching = isSearching;
    }

    @Override
    public int getGroupCount() {
        return buildings != null ? buildings.size() : 0;
    }

    @Override
    public Building getGroup(int groupPosition) {
        return buildings != null ? buildings.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Ignores childPosition and returns the building's whole plan list, which matches the
        // single child per building. Returns null when there are no buildings or the building has
        // no plans; an out-of-range groupPosition still throws.
        return buildings != null && buildings.get(groupPosition).getPlans() != null ? buildings.get(groupPosition).getPlans() : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Binds the building name into a new or recycled header. It then forces the group open on
        // every bind, so a building never stays collapsed. The parent must be an
        // ExpandableListView or the cast throws.
        Building building = getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_classroom_list_cell_section1_normal_p_style1, null);
            TextView tvName = (TextView) convertView.findViewById(R.id.search_classroom_name_section1);
            if (building != null) {
                tvName.setText(building.getBuildingName());
            }
        } else {
            TextView tvName = (TextView) convertView.findViewById(R.id.search_classroom_name_section1);
            if (building != null) {
                tvName.setText(building.getBuildingName());
            }
        }

        ((ExpandableListView)parent).expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Building building = getGroup(groupPosition);

        // A fresh nested list and adapter are built on every call, even when a recycled view is
        // offered, so each row reflects the current plans and listeners.
        if (convertView == null) {
            List<Plan> plans = (List<Plan>) getChild(groupPosition, childPosition);

            SecondLevelExpandableListView list = new SecondLevelExpandableListView(context);
            PlanAndClassroomLevelAdapter adapter = new PlanAndClassroomLevelAdapter(context, plans, building);
            adapter.setClassroomClickedListener(mClassroomClickedListener);
            adapter.setPlanClickListener(mPlanClickListener);
            list.setAdapter(adapter);

            // For example, with three plans and isSearching true, groups 0, 1 and 2 are expanded;
            // with an empty or null plan list the loop is skipped.
            if (plans != null && plans.size() > 0) {
                for (int i = 0; i < plans.size(); i++) {
                    if (isSearching) {
                        list.expandGroup(i);
                    } else {
                        list.collapseGroup(i);
                    }
                }

            }

            // Hides the default expand arrow of the nested list.
            list.setGroupIndicator(null);

            return list;

        } else {
            // Builds the row exactly as the branch above does; the recycled convertView is not
            // reused.
            List<Plan> plans = (List<Plan>) getChild(groupPosition, childPosition);

            SecondLevelExpandableListView list = new SecondLevelExpandableListView(context);
            PlanAndClassroomLevelAdapter adapter = new PlanAndClassroomLevelAdapter(context, plans, building);
            adapter.setClassroomClickedListener(mClassroomClickedListener);
            adapter.setPlanClickListener(mPlanClickListener);
            list.setAdapter(adapter);

            if (plans != null && plans.size() > 0) {
                for (int i = 0; i < plans.size(); i++) {
                    if (isSearching) {
                        list.expandGroup(i);
                    } else {
                        list.collapseGroup(i);
                    }
                }
            }

            list.setGroupIndicator(null);

            return list;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always returns one child per building: the nested list that holds all of its plans.
        return 1;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setClassroomClickedListener(ClassroomClickedListener mClassroomClickedListener) {
        this.mClassroomClickedListener = mClassroomClickedListener;
    }

    public void setPlanClickListener(PlanClickListener mPlanClickListener) {
        this.mPlanClickListener = mPlanClickListener;
    }
}
