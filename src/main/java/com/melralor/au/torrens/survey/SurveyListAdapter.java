/*
 * Turns SurveyVO items into list rows, inflating the general cell for SURVEY_GENERAL and the
 * professor cell for any other type, null included. A ViewHolder kept in each row's tag caches the
 * view lookups, so recycled rows skip findViewById. General rows show the survey name, and
 * professor rows show the subject, professor and subject type. Every row shows the validity date,
 * the status text and an icon picked from the user status.
 */
package com.melralor.au.torrens.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.survey.model.SurveyVO;

import java.util.List;

public class SurveyListAdapter extends ArrayAdapter<SurveyVO> {

    /**
     * Fixed at construction, so every recycled row has the layout this adapter inflates.
     */
    SurveyConstants.TYPE type;

    public SurveyListAdapter(Context context, List<SurveyVO> list, SurveyConstants.TYPE type) {
        super(context, R.layout.survey_cell_normal_p_style1, list);
        this.type = type;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        SurveyListAdapter.ViewHolder holder = null;

        // A null convertView means there is no row to recycle: inflate the layout for the type and
        // store a new holder as its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            if(SurveyConstants.TYPE.SURVEY_GENERAL.equals(type)){

                convertView = inflater.inflate(R.layout.survey_cell_normal_p_style1, parent, false);

                holder = new SurveyListAdapter.ViewHolder();
                holder.userStatus = (ImageView) convertView.findViewById(R.id.survey_list_status_icon);
                holder.surveyName = (TextView) convertView.findViewById(R.id.survey_list_title);
                holder.validatyDate = (TextView) convertView.findViewById(R.id.survey_list_validity);
                holder.status = (TextView) convertView.findViewById(R.id.survey_list_status);

            }else{
                convertView = inflater.inflate(R.layout.survey_professor_cell_normal_p_style1, parent, false);

                holder = new SurveyListAdapter.ViewHolder();

                holder.userStatus = (ImageView) convertView.findViewById(R.id.survey_list_status_icon);
                holder.subjectName = (TextView) convertView.findViewById(R.id.survey_list_course);
                holder.professorName = (TextView) convertView.findViewById(R.id.survey_list_professor);
                holder.subjectType = (TextView) convertView.findViewById(R.id.survey_list_type);
                holder.validatyDate = (TextView) convertView.findViewById(R.id.survey_list_validity);
                holder.status = (TextView) convertView.findViewById(R.id.survey_list_status);
            }

            convertView.setTag(holder);

        } else {
            // The tag holds the holder built when this row was inflated, with fields for the same
            // type.
            holder = (SurveyListAdapter.ViewHolder) convertView.getTag();
        }
        SurveyVO item = getItem(position);

        // Must match the inflation branch, because the holder fields of the other layout stay
        // null.
        if(SurveyConstants.TYPE.SURVEY_GENERAL.equals(type)) {
            holder.surveyName.setText(item.getSurveyName());
        }else{
            holder.subjectName.setText(item.getSubjectName());
            holder.professorName.setText(item.getProfessorName());
            holder.subjectType.setText(item.getSubjectType());
        }

        holder.validatyDate.setText(item.getValidatyDate());
        holder.status.setText(item.getStatusDisplay());
        // The constants call equals, so a null status falls to the pending icon.
        if (SurveyConstants.ANSWERED.equals(item.getUserStatus())) {
            holder.userStatus.setImageResource(R.drawable.surveys_finished_icon);
        } else if (SurveyConstants.ANSWERING.equals(item.getUserStatus())) {
            holder.userStatus.setImageResource(R.drawable.inprogress_icon);
        } else {
            holder.userStatus.setImageResource(R.drawable.pending_icon);
        }

        return convertView;
    }

    /**
     * Holds views of both layouts; general rows fill only userStatus, surveyName, validatyDate and
     * status, and professor rows fill all but surveyName.
     */
    private static class ViewHolder {

        ImageView userStatus;

        TextView surveyName;
        TextView professorName;
        TextView subjectType;
        TextView subjectName;

        TextView validatyDate;
        TextView status;



    }
}
