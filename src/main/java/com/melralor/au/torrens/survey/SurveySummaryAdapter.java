package com.melralor.au.torrens.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.survey.model.SurveyQuestionVO;

import java.util.List;

/**
 * ArrayAdapter for summary, which provides a modification of original ArrayAdapter.
 */
public class SurveySummaryAdapter extends ArrayAdapter<SurveyQuestionVO> {
    /**
     * List with items to show on UI
     */
    private List<SurveyQuestionVO> items;
    /**
     * Refers to the application context, or the activity context
     */
    private Context context;

    /**
     * Constructor.
     *
     * @param context Refers to the application context, or the activity context
     * @param items   questions to show in the summary
     */
    public SurveySummaryAdapter(Context context, List<SurveyQuestionVO> items) {
        // The list is also kept in items. getItem and getCount read that field, so setItems can
        // swap it.
        super(context, R.layout.survey_summary_cell_normal_p_style2, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Summary cell row
        ViewHolder mViewHolder;

        // Rows are recycled. The holder caches the lookups so findViewById runs once per inflated
        // row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_summary_cell_normal_p_style2, parent, false);

            mViewHolder = new ViewHolder();
            mViewHolder.question = (TextView) convertView.findViewById(R.id.survey_short_item_question);
            mViewHolder.answer = (TextView) convertView.findViewById(R.id.survey_short_item_answer);
            mViewHolder.mandatory = (TextView) convertView.findViewById(R.id.survey_short_mandatory);
            mViewHolder.answered = (TextView) convertView.findViewById(R.id.survey_short_answered);

            // Cache view
            convertView.setTag(mViewHolder);
        } else {
            // Get cache view
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        SurveyQuestionVO question = getItem(position);

        // Set data into view
        mViewHolder.question.setText(question.getQuestionStatementDisplay());

        // "MelralorNull" and blank answers both show the not-answered text.
        if (question.getAnswer().equals("MelralorNull") || question.getAnswer().trim().length() == 0) {
            mViewHolder.answer.setText(context.getString(R.string.survey_not_answered));
        } else {
            mViewHolder.answer.setText(question.getAnswer());
        }

        // Manage TEXT QUESTION
        if (question.getQtype().equals("description")) {
            // Description rows show only the statement.
            mViewHolder.mandatory.setVisibility(View.GONE);
            mViewHolder.answered.setVisibility(View.GONE);
            mViewHolder.answer.setVisibility(View.GONE);
        } else {
            // Reset to GONE first because a recycled row may still be showing the mandatory label
            // of a previous item.
            mViewHolder.mandatory.setVisibility(View.GONE);
            mViewHolder.answered.setVisibility(View.VISIBLE);
            mViewHolder.answer.setVisibility(View.VISIBLE);
            if (question.getMandatory().equals("1")) {
                mViewHolder.mandatory.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public SurveyQuestionVO getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the list read by getItem and getCount. The list only redraws after
     * notifyDataSetChanged is called.
     */
    public void setItems(List<SurveyQuestionVO> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Holder pattern view.
     */
    private static class ViewHolder {
        TextView question;
        TextView answer;
        TextView mandatory;
        TextView answered;
    }
}
