/*
 * Renders survey answer options as list rows, each with a name and a check icon, and reuses
 * recycled rows through a view holder. A selected single-choice option shows a green selected
 * icon, a selected option of any other type shows a finished icon, and an unselected option shows
 * an unchecked icon. A single flag passed at construction enables or disables every row at once.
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
import com.melralor.au.torrens.survey.model.SurveyOptionVO;

import java.util.List;

public class SurveyQuestionAdapter extends ArrayAdapter<SurveyOptionVO> {

    /**
     * When false, isEnabled reports every row as disabled, so the list ignores taps on all
     * options.
     */
    private boolean enable;

    public SurveyQuestionAdapter(Context context, List<SurveyOptionVO> items, boolean enable) {
        super(context, R.layout.survey_option_cell_normal_p_style1, items);

        this.enable = enable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_option_cell_normal_p_style1, parent, false);

            holder = new ViewHolder();

            holder.option = (TextView) convertView.findViewById(R.id.survey_question_option);
            holder.check = (ImageView) convertView.findViewById(R.id.survey_question_check);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SurveyOptionVO item = getItem(position);

        holder.option.setText(item.getOptionName());

        // Reset to unchecked first, because a recycled row may still show the previous option's
        // icon.
        holder.check.setImageResource(R.drawable.surveys_uncheck_icon);

        // Only the exact type "singlechoice" gets the green icon. Every other type uses the
        // finished icon when selected.
        if (item.getType().equals("singlechoice")) {
            if (item.isOptionSelected()) {
                holder.check.setImageResource(R.drawable.green_selected);
            }

        } else {
            if (item.isOptionSelected()) {
                holder.check.setImageResource(R.drawable.surveys_finished_icon);
            }

        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return this.enable;
    }

    @Override
    public SurveyOptionVO getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Holds a row's two child views, so findViewById runs only when the row is first inflated.
     */
    private static class ViewHolder {
        TextView option;
        ImageView check;
    }

}
