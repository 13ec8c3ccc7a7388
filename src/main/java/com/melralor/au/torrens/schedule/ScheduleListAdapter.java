/*
 * Shows a timetable as one list that mixes day header rows and class rows, choosing each row's
 * layout from the item's level. getViewTypeCount and getItemViewType tell the ListView how many
 * layouts exist and which one a position needs, so getView only receives a recycled view built for
 * the same level. getView inflates and caches child views in a ViewHolder stored as the view's tag
 * on first use, then fills the views from the ScheduleVO at that position on every call. Online or
 * flexible classes hide their time block and colour the course code differently.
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
import com.melralor.au.torrens.schedule.model.ScheduleVO;

import java.util.List;

public class ScheduleListAdapter extends ArrayAdapter<ScheduleVO>  {

    /**
     * Caches the child views found at inflation so rebinding a recycled row skips findViewById; a
     * header holder fills only dayName, dayDate and schedule_day_name_ll, and a class holder fills
     * only the rest.
     */
    private static class ViewHolder {
        TextView dayName;
        TextView dayDate;
        RelativeLayout schedule_day_name_ll;
        TextView sectionID;
        LinearLayout scheduleTimeStartEnd;
        LinearLayout scheduleDateClassOnline;
        TextView dateOnline;
        TextView startTime;
        TextView endTime;
        TextView courseName;
        TextView courseCode;
        TextView type;
        TextView room;
        TextView campus;
        TextView classType;
        TextView line;
        TextView hrs;
        TextView professorName;
    }

    public ScheduleListAdapter(Context context, List<ScheduleVO> list) {
        // getView is overridden and inflates its own layouts, so the resource handed to the
        // superclass is not what draws these rows.
        super(context, R.layout.schedule_list_cell_item_normal_p_style1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type comes from the item's level, so it must lie between 0 and TOTAL_GROUPED - 1 or
        // the ListView cannot hold a recycled view for it.
        int viewType = getItemViewType(position);

        // Primero revisamos si convertView es null, si lo es inflamos uno nuevo, sino lo reusamos
        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            viewHolder = new ViewHolder();
            // Del tipo de celda a cargar inflamos el layout y lo guardamos en el ViewHolder
            if (viewType == 0) {
                // Level 0 is the day header layout; every other level gets the class layout below.
                convertView = inflater.inflate(R.layout.schedule_list_cell_section_normal_p_style1, parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                viewHolder.dayName = (TextView) convertView.findViewById(R.id.schedule_day_name);
                viewHolder.dayDate = (TextView) convertView.findViewById(R.id.schedule_date);
                viewHolder.schedule_day_name_ll = (RelativeLayout) convertView.findViewById(R.id.shedule_day_name_ll);
            } else {
                convertView = inflater.inflate(R.layout.schedule_list_cell_item_normal_p_style1, parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                viewHolder.scheduleTimeStartEnd = (LinearLayout) convertView.findViewById(R.id.schedule_time_start_end);
                viewHolder.scheduleDateClassOnline = (LinearLayout) convertView.findViewById(R.id.schedule_date_class_online);
                viewHolder.dateOnline = (TextView) convertView.findViewById(R.id.schedule_date_online);
                viewHolder.startTime = (TextView) convertView.findViewById(R.id.schedule_hour_start);
                viewHolder.endTime = (TextView) convertView.findViewById(R.id.schedule_hour_end);
                viewHolder.courseName = (TextView) convertView.findViewById(R.id.schedule_course_name);
                viewHolder.courseCode = (TextView) convertView.findViewById(R.id.schedule_course_code);
                viewHolder.type = (TextView) convertView.findViewById(R.id.schedule_type);
                viewHolder.room = (TextView) convertView.findViewById(R.id.schedule_classroom);
                viewHolder.campus = (TextView) convertView.findViewById(R.id.schedule_course_campus);
                viewHolder.classType = (TextView) convertView.findViewById(R.id.schedule_course_classroomType);
                viewHolder.line = (TextView) convertView.findViewById(R.id.line);
                viewHolder.hrs = (TextView) convertView.findViewById(R.id.hrs);
                // hrs is hidden once at inflation and never shown again, and INVISIBLE keeps the
                // space it takes in the layout.
                viewHolder.hrs.setVisibility(View.INVISIBLE);
                viewHolder.professorName = (TextView) convertView.findViewById(R.id.schedule_professor_name);
            }
            // The holder rides on the view as its tag so the else branch can get it back when the
            // view is recycled.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ScheduleVO item = getItem(position);

        // Class fields are bound only for the last view type; every other type is bound as a day
        // header.
        if (viewType == ((ScheduleConstants.TOTAL_GROUPED) - 1)) {
            // Set hora de inicio y fin
            viewHolder.startTime.setText(item.getStartTime());
            viewHolder.endTime.setText(item.getEndTime());
            // Set datos de las materias
            viewHolder.courseName.setText(item.getCourseName());
            viewHolder.courseCode.setText(item.getCourseCode());
            viewHolder.type.setText(item.getClassroomType());
            viewHolder.room.setText(item.getClassroom());
            viewHolder.campus.setText(item.getCampus());
            viewHolder.classType.setText(item.getClassroomType());
            viewHolder.professorName.setText(item.getProfessor());

            // Si el dia es flexible/online se oculta el horario y el codigo del curso va en azul
            if (item.getDayName()
                    .replaceAll("\\s+","")
                    .trim()
                    .equalsIgnoreCase("FLEXIBLE/ONLINE")){
                // Both branches set visibility and colour because a recycled view keeps whatever
                // the previous item left on it. Whitespace is stripped before comparing, so
                // "Flexible / Online" becomes "Flexible/Online" and matches.
                viewHolder.scheduleTimeStartEnd.setVisibility(View.GONE);
                viewHolder.courseCode.setTextColor(Color.parseColor("#90c1f7"));
            }else {
                viewHolder.scheduleTimeStartEnd.setVisibility(View.VISIBLE);
                viewHolder.courseCode.setTextColor(Color.parseColor("#ff5000"));
            }
        } else {
            // Set dia y fecha
            String dayName = item.getDay().toLowerCase();
            // The header check compares the lowercased day with spaces kept, so "FLEXIBLE /
            // ONLINE" keeps its original text while "MONDAY" becomes "monday" and then "Monday".
            if(dayName.equalsIgnoreCase("flexible / online")){
                viewHolder.dayName.setText (item.getDay());
            }else {
                viewHolder.dayName.setText(capitalizeFirstLetter(dayName));
            }
            viewHolder.dayDate.setText(item.getDate());
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // The number of layouts ListView keeps in separate recycle pools, one per level.
        return ScheduleConstants.TOTAL_GROUPED;
    }

    @Override
    public int getItemViewType(int position) {
        // Sacamos el tipo de celda de los datos del item ubicado en la posicion
        ScheduleVO item = getItem(position);
        return item.getLevel();
    }

    @Override
    public ScheduleVO getItem(int position) {
        // Todos los datos de los items de la lista los tenemos en una unica clase
        // Lo que hacemos aqui es respetar el comportamiento sin alterar codigo
        // recuperando la clase "ScheduleVO"
        return super.getItem(position);
    }

    /**
     * Upper-cases only the first character using the default locale, so "monday" gives "Monday";
     * null and "" are returned unchanged.
     */
    public String capitalizeFirstLetter(String original) {
        if (original == null || original.length() == 0) {
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

}
