/*
 * Adapter with two row kinds, picked by each item's level. Level 0 draws a section header with the
 * college name; any other level draws an entry with a name and an icon. Each inflated row keeps a
 * ViewHolder in its tag so recycled rows skip findViewById. Because the view type count is 2,
 * ListView only accepts levels 0 and 1.
 */
package com.melralor.au.torrens.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.social.model.SocialVO;

import java.util.List;

public class SocialAdapter extends ArrayAdapter<SocialVO> {

  Context     context;

  public SocialAdapter(Context context, List<SocialVO> values) {
    super(context, R.layout.social_list_cell_item_normal_p_style1, values);
    this.context = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView;
    ViewHolder holder;

    // The row kind decides both the layout to inflate and the fields to fill below.
    int rowType = getItemViewType(position);

    if (convertView == null)
    {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      holder = new ViewHolder();
      switch (rowType)
      {
        case 0:
          rowView = inflater.inflate(R.layout.social_list_cell_section_normal_p_style1, parent,
              false);
          // Header rows drop their click and long-click listeners and are not long-clickable.
          rowView.setOnClickListener(null);
          rowView.setOnLongClickListener(null);
          rowView.setLongClickable(false);
          holder.collegeName = (TextView) rowView.findViewById(R.id.college_name);
          break;
        default:
          rowView = inflater.inflate(R.layout.social_list_cell_item_normal_p_style1, parent, false);
          holder = new ViewHolder();
          holder.socialName = (TextView) rowView.findViewById(R.id.social_list_name_text_view);
          holder.socialIcon = (ImageView) rowView.findViewById(R.id.social_icon);
          break;
      }
      rowView.setTag(holder);
    }
    else
    {
      rowView = convertView;
      // ListView only passes back a recycled row of the same view type, so the holder already has
      // the fields this kind needs.
      holder = (ViewHolder) rowView.getTag();
    }

    SocialVO menu = getItem(position);
    switch (rowType)
    {
      case 0:
        holder.collegeName.setText(menu.getCollege());
        break;
      default:
        holder.socialName.setText(menu.getName());

        // Icon name without its file extension is the drawable name
        int posicionSufijoAPartir = menu.getIcon().lastIndexOf(".");
        String iconImage = posicionSufijoAPartir >= 0
            ? menu.getIcon().substring(0, posicionSufijoAPartir) : menu.getIcon();
        int resId = getContext().getResources().getIdentifier(iconImage, "drawable", getContext().getPackageName());
        holder.socialIcon.setImageResource(resId);
        break;
    }

    return rowView;
  }

  @Override
  public SocialVO getItem(int position)
  {
    return super.getItem(position);
  }

  @Override
  public int getItemViewType(int position)
  {
    // The item's level is used directly as its view type.
    return getItem(position).getLevel();
  }

  private static class ViewHolder
  {
    TextView  socialName;
    TextView  collegeName;
    ImageView socialIcon;
  }

  @Override
  public int getViewTypeCount()
  {
    return 2;
  }
}
