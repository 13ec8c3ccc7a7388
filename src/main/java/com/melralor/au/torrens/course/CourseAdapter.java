/*
 * Turns a flat list of CourseVO items into list rows of three kinds, chosen by each item's level:
 * 0 for a course heading, 1 for a period heading and 2 for a subject. getItemViewType returns that
 * level, and getViewTypeCount reports how many levels exist, so recycled rows are only handed back
 * for items of the same kind. getView inflates the matching layout when no row is recycled, caches
 * its TextViews in a ViewHolder stored as the view's tag, then fills in the item's text.
 */
package com.melralor.au.torrens.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseVO;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends ArrayAdapter<CourseVO> {

    private List<CourseVO> courses;
    private ArrayList<String> resourcesCourseDetail;

    public CourseAdapter(Context context, List<CourseVO> courses) {
        super(context, R.layout.course_list_cell_subject_normal_p_style1, courses);
        this.courses = courses;

        resourcesCourseDetail = new ArrayList<String>();
        resourcesCourseDetail.add("ann");
        resourcesCourseDetail.add("evt");
        resourcesCourseDetail.add("grd");
        resourcesCourseDetail.add("asg");
        resourcesCourseDetail.add("fil");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // View type is the item's level: 0 = course, 1 = period, 2 = subject
        int type = getItemViewType(position);
        ViewHolder holder;

        // A recycled convertView always has the same view type as this position, so the holder
        // from its tag has the TextViews this type needs.
        if (convertView == null) {
            LayoutInflater mInflater;
            mInflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();
            if (type == 0) {
                convertView = mInflater.inflate(R.layout.course_list_cell_course_normal_p_style1, parent, false);
                holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
                // Course and period heading rows have their click and long-click listeners cleared
                // and long-click disabled; subject rows keep their default behaviour.
                holder.courseName.setOnClickListener(null);
                holder.courseName.setOnLongClickListener(null);
                holder.courseName.setLongClickable(false);
            } else if (type == 1) {
                convertView = mInflater.inflate(R.layout.course_list_cell_period_normal_p_style1, parent, false);
                holder.coursePeriod = (TextView) convertView.findViewById(R.id.course_period);
                holder.coursePeriod.setOnClickListener(null);
                holder.coursePeriod.setOnLongClickListener(null);
                holder.coursePeriod.setLongClickable(false);
            } else if (type == 2) {
                convertView = mInflater.inflate(R.layout.course_list_cell_subject_normal_p_style1, parent, false);
                holder.courseSubject = (TextView) convertView.findViewById(R.id.course_subject);
                holder.subjectCode = (TextView) convertView.findViewById(R.id.course_code);
            }

            // Storing the holder in the tag lets later reuse skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CourseVO vo = courses.get(position);

        if (type == 0) {
            // Names longer than 100 characters are cut to their first 100 and end in "...", so a
            // 130-character name shows as 103 characters.
            if (vo.getCourseName().length() > 100) {
                String courseNameTemp = vo.getCourseName().substring(0, 100);
                holder.courseName.setText(courseNameTemp + "...");
            } else {
                holder.courseName.setText(vo.getCourseName());
            }
        } else if (type == 1) {
            holder.coursePeriod.setText(vo.getPeriod());
        } else if (type == 2) {
            if (vo.getSubjectName().length() > 100) {
                String subjectNameTemp = vo.getSubjectName().substring(0, 100);
                holder.courseSubject.setText(subjectNameTemp + "...");
            } else {
                holder.courseSubject.setText(vo.getSubjectName());
            }
            holder.subjectCode.setText(vo.getSubjectCode());
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // TOTAL_GROUPED is 3, covering levels 0 to 2; every item level must stay below it, or the
        // list cannot place the view type.
        return CourseConstants.TOTAL_GROUPED;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public CourseVO getItem(int i) {
        return courses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids shift when the list changes.
        return i;
    }

    /**
     * Only the fields for a row's type are set: courseName for level 0, coursePeriod for level 1,
     * and courseSubject and subjectCode for level 2.
     */
    private static class ViewHolder {
        TextView courseName;
        TextView coursePeriod;
        TextView courseSection;
        TextView courseSubject;
        TextView courseCode;
        TextView subjectCode;
    }
}
