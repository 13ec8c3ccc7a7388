/*
 * Turns a list of GradesVO rows into list cells. A layout is inflated only when no recycled view
 * is given, and its child views are cached in a ViewHolder kept as the view's tag. Each row's
 * level is its view type, and levels 0 and 1 both use one layout showing name, grade and total.
 */
package com.melralor.au.torrens.grades.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.au.torrens.R;

import java.util.List;

public class GradesAdapter extends ArrayAdapter<GradesVO> {

	public GradesAdapter(Context context, List<GradesVO> courses) {
		super(context, R.layout.grades_list_cell_item_normal_p_style1, courses);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		int type = getItemViewType(position);

		// A recycled view already carries its holder in the tag, so the findViewById lookups below
		// run once per created view rather than once per row shown.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			holder = new ViewHolder();

			// The level must be 0 or 1, because other values match no case here.
			switch (type) {
			case 0:
			case 1:
				convertView = inflater
						.inflate(
								R.layout.grades_list_cell_item_normal_p_style1
								, parent, false);

				// reset listeners
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);
				// setear holder
				holder.gradeName = (TextView) convertView
						.findViewById(R.id.grades_name);
				holder.grade = (TextView) convertView
						.findViewById(R.id.grades_grade);
				holder.gradeTotal = (TextView) convertView
				.findViewById(R.id.grades_grade_total);
				holder.cell = (LinearLayout) convertView
				.findViewById(R.id.grades_cell_linear_layout);
				break;
			}
			convertView.setTag(holder); // asociar holder a vista
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GradesVO gradeItem = getItem(position);

		// pintar datos en row item dependiendo del tipo
		switch (type) {
		case 0:
		case 1:
			holder.gradeName.setText(gradeItem.getGradeName()); // poner valor
			holder.grade.setText(gradeItem.getGrade());
			// The total gets a slash prefix, so grade "7" with total "10" reads as "7" and "/10"
			// in the two text views.
			holder.gradeTotal.setText("/"+gradeItem.getGradeTotal());
					break;
		}

		return convertView;
	}

	private static class ViewHolder {

		TextView gradeName;
		TextView grade;
		TextView gradeTotal;
		LinearLayout cell;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getLevel();
	}

	@Override
	public int getViewTypeCount() {
		// This matches the two levels. Android recycles a view only into a row of the same type,
		// and every type must lie between 0 and this count minus one.
		return 2;
	}

	@Override
	public GradesVO getItem(int position) {
		return super.getItem(position);
	}

}
