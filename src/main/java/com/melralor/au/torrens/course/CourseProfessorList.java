/*
 * Shows a course's lecturers under the course's subject name, using CourseProfessorAdapter for the
 * rows. All its data comes from the arguments under course, participant and list, so the fragment
 * must be created with a bundle holding them.
 */
package com.melralor.au.torrens.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseProfessorVO;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.participant.model.ParticipantVO;

import java.util.HashMap;
import java.util.List;

public class CourseProfessorList extends FragmentMelralor {

    TextView                    mSubjectName;
    ListView                    mProfessorList;
    List<CourseProfessorVO> professorVOS;

    CourseProfessorAdapter      mAdapter;
    CourseVO course;
    private HashMap<Integer, ParticipantVO> participants;

    private static final String SCREEN_NAME = "OTHER LECTURES";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.course_professor_list_normal_stlye1, container, false);

        course = (CourseVO) this.getArguments().get("course");
        this.participants = (HashMap<Integer,ParticipantVO>) this.getArguments().get("participant");
        this.professorVOS = (List<CourseProfessorVO>) this.getArguments().get("list");

        mSubjectName  = view.findViewById(R.id.subject_name);
        mProfessorList = view.findViewById(R.id.professor_list);

        CourseActivity activity = ((CourseActivity) this.getActivity());
        activity.setTitle(getString(R.string.course_detail_professor_list_text_view));
        activity.setSubtitle(null);

        // Names longer than 100 characters are cut to their first 100 and followed by "...", so a
        // 130-character name shows as 103 characters.
        if(course.getSubjectName().length() > 100)
        {
            String subName = course.getSubjectName().substring(0, 100);
            mSubjectName.setText(subName+"...");
        }
        else
        {
            mSubjectName.setText(course.getSubjectName());
        }

        mAdapter = new CourseProfessorAdapter(this.getContext(), professorVOS, course, this.participants);
        mProfessorList.setAdapter(mAdapter);

        return view;
    }
    @Override public void onCreate(Bundle savedInstanceState)
    {
        // screenName is assigned before super.onCreate runs, so it is already set while the base
        // class's onCreate executes.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
