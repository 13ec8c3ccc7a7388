/*
 * Backs the nested list shown inside each building row. Its groups are the building's plans, and
 * each plan's children are its classrooms. Every bind attaches a fresh click handler that captures
 * the plan or classroom for that position, so recycled views report the right item. A tap on a
 * plan's arrow image sends the building and plan to the PlanClickListener. A tap on a classroom
 * row sends the building, plan and classroom to the ClassroomClickedListener. Listener fields are
 * read when the tap happens, so a listener set after binding still receives it, and a null
 * listener makes the tap do nothing.
 */
package com.melralor.au.torrens.searchclassroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.searchclassroom.model.Building;
import com.melralor.au.torrens.searchclassroom.model.ClassRoom;
import com.melralor.au.torrens.searchclassroom.model.Plan;

import java.util.List;

/**
 * This class manage levels of classrooms and plans.
 */
public class PlanAndClassroomLevelAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Plan> plans;
    /**
     * The building that owns these plans, passed back unchanged in every click callback.
     */
    private Building building;
    private ClassroomClickedListener mClassroomClickedListener;
    private PlanClickListener mPlanClickListener;

    public PlanAndClassroomLevelAdapter(Context context, List<Plan> plans, Building building) {
        this.context = context;
        this.plans = plans;
        this.building = building;
    }

    @Override
    public int getGroupCount() {
        return plans != null ? plans.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns zero when there are no plans or this plan's classroom list is null, so such a
        // plan shows as an empty group.
        return plans != null && plans.get(groupPosition).getClassRooms() != null? plans.get(groupPosition).getClassRooms().size(): 0;
    }

    @Override
    public Plan getGroup(int groupPosition) {
        return plans != null ? plans.get(groupPosition) : null;
    }

    @Override
    public ClassRoom getChild(int groupPosition, int childPosition) {
        // Returns null when the plan has no classroom list or the entry at childPosition is null;
        // an index past the end of the list still throws.
        return plans != null && plans.get(groupPosition).getClassRooms() != null && plans.get(groupPosition).getClassRooms().get(childPosition) != null ? plans.get(groupPosition).getClassRooms().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions: the group index here and the child index below.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final Plan plan = getGroup(groupPosition);
        ImageView ivPlan;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_classroom_list_cell_section2_normal_p_style1, null);
            TextView tvName = (TextView) convertView.findViewById(R.id.search_classroom_name_section2);
            ivPlan = (ImageView) convertView.findViewById(R.id.image_arrow);
            if (plan != null) {
                tvName.setText(plan.getBuildingPlanName());
            }
        } else {
            TextView tvName = (TextView) convertView.findViewById(R.id.search_classroom_name_section2);
            ivPlan = (ImageView) convertView.findViewById(R.id.image_arrow);
            if (plan != null) {
                tvName.setText(plan.getBuildingPlanName());
            }
        }

        // Only the arrow image opens the plan, not the whole header. If the inflated layout has no
        // image_arrow view, no plan click is wired.
        if(ivPlan!=null){
            ivPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlanClickListener != null) {
                        mPlanClickListener.onPlanClicked(building, plan);
                    }
                }
            });
        }
            
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Captured as final so the click handler below reports the classroom bound in this call,
        // not one from a later recycle.
        final ClassRoom classRoom = getChild(groupPosition, childPosition);
        final Plan plan = getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_classroom_list_cell_item_normal_p_style1, null);
            TextView tvName = (TextView) convertView.findViewById(R.id.search_classroom_name);

            if (classRoom != null) {
                tvName.setText(classRoom.getClassroomName());
            }
        } else {
            TextView tvName = (TextView) convertView.findViewById(R.id.search_classroom_name);
            if (classRoom != null) {
                tvName.setText(classRoom.getClassroomName());
            }
        }

        // The whole row is clickable. classRoom can be null here when the list entry was null, and
        // it is passed on as is.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClassroomClickedListener != null) {
                    mClassroomClickedListener.onClassroomClicked(building, plan, classRoom);
                }
            }


        });

        return convertView;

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
