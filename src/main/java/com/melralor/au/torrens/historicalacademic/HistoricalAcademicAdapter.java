/*
 * Binds a flat, grouped list of HistoricalAcademiVO items to a ListView with two row kinds. Level
 * 0 items become course section headers showing the course name. Items at any other level become
 * subject rows showing name, code, date attained, mark and grade. getItemViewType returns each
 * item's level, so the ListView recycles each view only for rows of the same kind. The ViewHolder
 * kept in each view's tag avoids repeated findViewById calls when a recycled view is rebound.
 */
package com.melralor.au.torrens.historicalacademic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.historicalacademic.model.HistoricalAcademiVO;

import java.util.List;

public class HistoricalAcademicAdapter extends ArrayAdapter<HistoricalAcademiVO> {
    Context context;
    public HistoricalAcademicAdapter(Context context, List<HistoricalAcademiVO> results) {
        super(context, R.layout.historical_academic_list_cell_item_normal_p_style1, results);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because convertView was recycled from a row of this same type, its holder has the fields
        // this branch fills.
        int type = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();
            // Level 0 is a course section header, anything else is a subject row
            if (type == 0) {
                convertView = inflater.inflate(R.layout.historical_academic_list_cell_section_normal_p_style1, parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
            }else{
                convertView = inflater.inflate(R.layout.historical_academic_list_cell_item_normal_p_style1, parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                holder.subjectName = (TextView) convertView.findViewById(R.id.subject_name);
                holder.subjectCode = (TextView) convertView.findViewById(R.id.subject_code);
                holder.dateAtten = (TextView) convertView.findViewById(R.id.date_attended);
                holder.markeValue = (TextView) convertView.findViewById(R.id.mark_value);
                holder.markeValueDigits = (TextView) convertView.findViewById(R.id.mark_value_digits);
                holder.gradeDesc= (TextView) convertView.findViewById(R.id.grade_desc);
            }
            // Caches the holder on the view so that later recycled bindings can skip the view
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HistoricalAcademiVO grade = getItem(position);
        if (type == 0) {
            // Course names over 100 characters are cut to their first 100 and given "...". For
            // example, a 130-character name is shown as 100 characters plus the ellipsis.
            if(grade.getCourseName().length() > 100){
                String limitText = grade.getCourseName().substring(0,100);
                holder.courseName.setText(limitText+"...");
            }else{
                holder.courseName.setText(grade.getCourseName());
            }
        } else {
            holder.subjectName.setText(grade.getSubjectName());
            holder.subjectCode.setText(grade.getSubjectCode());
            holder.dateAtten.setText(grade.getDateAttained());
            // A mark counts as present unless it is "", "-" or "null", ignoring case; the task
            // stores "-" when the field is missing. Mark "85" with grade "Distinction" shows the
            // digits view with "85" and the grade line with "Distinction". Mark "-" with grade
            // "Pass" shows only "Pass" in markeValue.
            if (!grade.getMarkValue().equalsIgnoreCase("") && !grade.getMarkValue().equalsIgnoreCase("-") && !grade.getMarkValue().equalsIgnoreCase("null")) {
                // Each branch sets all three visibilities because a recycled row keeps whatever
                // visibility its previous item left.
                holder.markeValue.setVisibility(View.GONE);
                holder.markeValueDigits.setVisibility(View.VISIBLE);
                holder.markeValueDigits.setText(grade.getMarkValue());
                if(grade.getGradeDescription()!=null && !grade.getGradeDescription().equalsIgnoreCase("-") && !grade.getGradeDescription().equalsIgnoreCase("")) {
                    holder.gradeDesc.setVisibility(View.VISIBLE);
                    holder.gradeDesc.setText(grade.getGradeDescription());
                }else{
                    holder.gradeDesc.setVisibility(View.GONE);
                }
            } else {
                holder.markeValue.setText(grade.getGradeDescription());
                holder.markeValue.setVisibility(View.VISIBLE);
                holder.markeValueDigits.setVisibility(View.GONE);
                holder.gradeDesc.setVisibility(View.GONE);
            }

        }
        return convertView;
    }
    /**
     * Section rows fill only courseName; subject rows fill the other six fields.
     */
    private static class ViewHolder {
        TextView subjectName;
        TextView subjectCode;
        TextView dateAtten;
        TextView markeValue;
        TextView markeValueDigits;
        TextView gradeDesc;
        TextView courseName;
    }
    /**
     * The level must be 0 or 1 to stay within the two view types declared below.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public HistoricalAcademiVO getItem(int position) {
        return super.getItem(position);
    }
}
