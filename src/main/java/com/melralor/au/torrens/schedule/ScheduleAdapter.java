/*
 * Shows a flat list of ScheduleVO items in which each item's level picks the row type: level 0
 * (DASH) gives a day header row and level 1 a class row, out of TOTAL_GROUPED = 2 view types.
 * Header rows show the day name with its first letter capitalized, plus the date. Class rows show
 * times, course, room, campus and lecturer; on flexible/online days they hide the time block and
 * change the course code colour. Inflated rows keep their looked-up views in a ViewHolder tag and
 * are reused.
 */
package com.melralor.au.torrens.schedule;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.schedule.model.ScheduleVO;

import java.util.List;

public class ScheduleAdapter extends ArrayAdapter<ScheduleVO> {

	CourseVO courseVO;

	public ScheduleAdapter(Context context, List<ScheduleVO> scheduleVOs, CourseVO courseVO) {
		
		super(context, R.layout.schedule_list_cell_item_normal_p_style1, scheduleVOs);

        this.courseVO = courseVO;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Because getViewTypeCount is overridden, ListView only passes back a recycled convertView
		// of this same type, so the cached holder matches the layout.
		int type = getItemViewType(position);
		ViewHolder holder;

		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(getContext());

			holder = new ViewHolder();

			// DASH has ordinal 0, so level-0 items get the section header layout.
			if (type == ScheduleConstants.TYPE.DASH.ordinal()) {

				convertView = inflater.inflate(R.layout.schedule_list_cell_section_normal_p_style1, parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

				holder.dayName = (TextView) convertView.findViewById(R.id.schedule_day_name);
				holder.dayDate = (TextView) convertView.findViewById(R.id.schedule_date);
				holder.schedule_day_name_ll = (RelativeLayout) convertView.findViewById(R.id.shedule_day_name_ll);

			} else {

				convertView = inflater.inflate(R.layout.schedule_list_cell_item_normal_p_style1, parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                holder.scheduleTimeStartEnd = (LinearLayout) convertView.findViewById(R.id.schedule_time_start_end);
                holder.scheduleDateClassOnline = (LinearLayout) convertView.findViewById(R.id.schedule_date_class_online);

				holder.dateOnline = (TextView) convertView.findViewById(R.id.schedule_date_online);
				holder.startTime = (TextView) convertView.findViewById(R.id.schedule_hour_start);
				holder.endTime = (TextView) convertView.findViewById(R.id.schedule_hour_end);
				holder.courseName = (TextView) convertView.findViewById(R.id.schedule_course_name);
				holder.courseCode = (TextView) convertView.findViewById(R.id.schedule_course_code);
				holder.type = (TextView) convertView.findViewById(R.id.schedule_type);
				holder.room = (TextView) convertView.findViewById(R.id.schedule_classroom);
				holder.campus = (TextView) convertView.findViewById(R.id.schedule_course_campus);
				holder.classType = (TextView) convertView.findViewById(R.id.schedule_course_classroomType);
				holder.line = (TextView) convertView.findViewById(R.id.line);
				holder.hrs = (TextView) convertView.findViewById(R.id.hrs);
                holder.professorName = (TextView) convertView.findViewById(R.id.schedule_professor_name);
			}

			// Caching the holder in the tag lets reused rows skip the findViewById lookups.
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		ScheduleVO scheduleVO = getItem(position);

		// TOTAL_GROUPED - 1 is 1, the COURSE ordinal; every other level falls to the header
		// branch.
		if (type == ScheduleConstants.TOTAL_GROUPED - 1) {

			holder.startTime.setText(scheduleVO.getStartTime());
			holder.endTime.setText(scheduleVO.getEndTime());
			holder.courseName.setText(scheduleVO.getCourseName());
			holder.courseCode.setText(scheduleVO.getCourseCode());
			// Both type and classType show the classroom type.
			holder.type.setText(scheduleVO.getClassroomType());
			holder.room.setText(scheduleVO.getClassroom());
			holder.campus.setText(scheduleVO.getCampus());
            holder.classType.setText(scheduleVO.getClassroomType());
            holder.professorName.setText(scheduleVO.getProfessor());

            // All whitespace is stripped before the case-insensitive compare, so "Flexible /
            // Online" becomes "Flexible/Online" and matches.
            if (scheduleVO.getDayName().replaceAll("\\s+", "").trim().equalsIgnoreCase("FLEXIBLE/ONLINE")) {
                holder.scheduleTimeStartEnd.setVisibility(View.GONE);
                holder.courseCode.setTextColor(Color.parseColor("#90c1f7"));
            }
            else {
                holder.scheduleTimeStartEnd.setVisibility(View.VISIBLE);
                holder.courseCode.setTextColor(Color.parseColor("#ff5000"));
            }

		} else {

			// A day such as "MONDAY" is lowercased and then shown as "Monday"; only the exact
			// spacing "flexible / online" keeps its original text.
			String day = scheduleVO.getDay().toLowerCase();

            if (day.equalsIgnoreCase("flexible / online")) {
                holder.dayName.setText(scheduleVO.getDay());
            }
            else {
                holder.dayName.setText(capitalizeFirstLetter(day));
            }

            holder.dayDate.setText(scheduleVO.getDate());
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return ScheduleConstants.TOTAL_GROUPED;
	}

	@Override
	public int getItemViewType(int position) {
        // An item's level is its view type and must be 0 or 1 to stay within getViewTypeCount.
        return getItem(position).getLevel();
    }

	@Override
	public ScheduleVO getItem(int position) {
		return super.getItem(position);
	}

    /**
     * Null or empty input is returned as is; "tuesday" becomes "Tuesday".
     */
    public String capitalizeFirstLetter(String str) {

        if (str == null || str.length() == 0) return str;

        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

	/**
	 * Only the fields for the inflated row type are filled; the others stay null, so binding must
	 * use the same type test as inflation.
	 */
	private static class ViewHolder {

		LinearLayout scheduleTimeStartEnd;
		LinearLayout scheduleDateClassOnline;
		RelativeLayout schedule_day_name_ll;
		TextView dayName;
		TextView dayDate;
		TextView sectionID;
		TextView startTime;
		TextView endTime;
		TextView courseName;
		TextView courseCode;
		TextView line;
		TextView type;
		TextView room;
		TextView professorName;
		TextView campus;
		TextView classType;
		TextView hrs;
		TextView dateOnline;
	}
}
