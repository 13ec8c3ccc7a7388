/*
 * Binds a course's lecturers into rows showing name, type and email, and turns a tap on a row into
 * a new BB message to that lecturer. Cell views are reused through a ViewHolder kept in the view's
 * tag. The click listener is rebuilt on every bind, so it always refers to the row's current
 * lecturer.
 */
package com.melralor.au.torrens.course;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseProfessorVO;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.messagebb.MessageBBActivity;
import com.melralor.au.torrens.messagebb.MessageBBConstants;
import com.melralor.au.torrens.participant.model.ParticipantVO;

import java.util.HashMap;
import java.util.List;

public class CourseProfessorAdapter extends ArrayAdapter<CourseProfessorVO> {

    private List<CourseProfessorVO> courses;
    Context context;
    private CourseVO course;

    private HashMap<Integer, ParticipantVO> participants;

    /**
     * The given list backs the adapter directly and also serves getCount and getItem; course is
     * attached to every message started from a row.
     */
    public CourseProfessorAdapter(Context context, List<CourseProfessorVO> assignmentList, CourseVO course,
                                  HashMap<Integer, ParticipantVO> participants)
    {
        super(context, R.layout.course_professor_list_cell_subject_normal_p_style1, assignmentList);
        this.courses = assignmentList;
        this.course = course;
        this.context = context;
        this.participants = participants;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // Child views are looked up once per inflated cell and cached in its tag; recycled cells
        // take the holder back from the tag.
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.course_professor_list_cell_subject_normal_p_style1, parent, false);

            viewHolder.name 				= (TextView) convertView.findViewById(R.id.name);
            viewHolder.type 					= (TextView) convertView.findViewById(R.id.type);
            viewHolder.email 					= (TextView) convertView.findViewById(R.id.email);
            viewHolder.linearMainContainer = (LinearLayout) convertView.findViewById(R.id.linearMainContainer);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CourseProfessorVO courseProfessorVO = courses.get(position);

        viewHolder.name.setText(courseProfessorVO.getName());
        viewHolder.email.setText(courseProfessorVO.getEmail());
        viewHolder.type.setText(courseProfessorVO.getType());

        viewHolder.linearMainContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getContext(), MessageBBActivity.class);
                HashMap<String, Object> contentMap = new HashMap<String, Object>();
                // The content map marks this as a NEW message keyed by the lecturer's email and
                // carries the course and the row's lecturer object.
                contentMap.put("com.melralor.key",  courseProfessorVO.getEmail());
                contentMap.put("com.melralor.type", MessageBBConstants.TYPE.NEW);
                contentMap.put("course", course);
                // The recipient is the lecturer of the row tapped.
                ParticipantVO lecturer = new ParticipantVO();
                lecturer.setName(courseProfessorVO.getName());
                lecturer.setId(courseProfessorVO.getUserIdBB());
                lecturer.setRosterData("");
                // The recipient goes into a new one-entry map under key 0, built from the row's
                // name and BB user id with empty roster data.
                HashMap<Integer, ParticipantVO> participant = new HashMap<>();
                participant.put(0, lecturer);
                contentMap.put("participant", participant);
                contentMap.put("courseprofessor", courseProfessorVO);
                intent.putExtra("com.melralor.content", contentMap);
                // Started from the adapter's context, which must therefore be able to start
                // activities without extra intent flags.
                getContext().startActivity(intent);
            }
        });

        return convertView;
    }


    @Override
    public int getViewTypeCount() {
        return CourseConstants.TOTAL_GROUPED;
    }

    public int getCount()
    {
        return courses.size();
    }
    public CourseProfessorVO getItem(int position)
    {
        return courses.get(position);
    }

    /**
     * Row ids are simply positions.
     */
    public long getItemId(int position)
    {
        return position;
    }

    private static class ViewHolder
    {
        TextView name;
        TextView type;
        TextView email;
        LinearLayout linearMainContainer;
    }

}
