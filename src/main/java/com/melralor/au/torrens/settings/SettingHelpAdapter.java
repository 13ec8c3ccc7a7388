/*
 * Binds help entries to list rows, so each row shows one entry's name, description and icon.
 * getView inflates a row only when the ListView has no recycled one to hand over. It caches the
 * row's three child views in a ViewHolder stored as the row's tag, so findViewById runs once per
 * inflated row rather than on every scroll.
 */
package com.melralor.au.torrens.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.settings.model.SettingsHelpVO;

import java.util.List;

public class SettingHelpAdapter extends ArrayAdapter<SettingsHelpVO> {


    public SettingHelpAdapter(Context context, List<SettingsHelpVO> settings) {
        // The layout id given to super is the same one that getView inflates. ArrayAdapter uses
        // the passed list as its backing data, so getItem and the row count read straight from it.
        super(context, R.layout.settings_help_list_cell_item_normal_p_style1,  settings);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if(convertView == null){

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.settings_help_list_cell_item_normal_p_style1, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.settings_help_title_text_view);
            holder.icon = (ImageView) convertView.findViewById(R.id.settings_help_icon);
            holder.desc = (TextView) convertView.findViewById(R.id.settings_help_desc_text_view);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }


        SettingsHelpVO settings = getItem(position);
        // Appending "" turns the value into a String; a null name or description shows as the text
        // "null" instead of reaching setText as null.
        holder.name.setText(settings.getName()+"");
        holder.desc.setText(settings.getDesc()+"");
        // getIconName supplies an int drawable resource id, not a file name, because
        // setImageResource takes a resource id.
        holder.icon.setImageResource(settings.getIconName());

        return convertView;
    }



    private static class ViewHolder {

        TextView name;
        TextView desc;
        ImageView icon;

    }

}
