/*
 * Renders a settings list that mixes section headers with selectable items. It uses two row
 * layouts chosen by getItemViewType (0 for a header, 1 for an item) and declares two types through
 * getViewTypeCount. As a result, the ListView only hands a recycled row to a position of the same
 * type. Count, items and view types all come from the adapter's own list field, and item ids are
 * simply positions.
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
import com.melralor.au.torrens.settings.model.SettingsVO;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingsVO> {


    /**
     * This is the same list passed to super; getCount, getItem and getItemViewType read it
     * directly.
     */
    private List<SettingsVO> settings;

    public SettingsAdapter(Context context, List<SettingsVO> settings) {
        super(context, R.layout.settings_list_cell_header_normal_p_style1,  settings);
        this.settings = settings;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // These values must match what getItemViewType returns for headers and items.
        final int TYPE_HEADER = 0;
        final int TYPE_ITEM = 1;
        int viewType = getItemViewType(position);

        ViewHolder holder = null;

        if(convertView == null){

            LayoutInflater inflater = LayoutInflater.from(getContext());

            if (viewType == TYPE_HEADER) {

                convertView = inflater.inflate(R.layout.settings_list_cell_header_normal_p_style1, parent, false);
                // Header rows drop click and long-click handling so they act as plain labels.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.settings_name);

            } else {

                convertView = inflater.inflate(R.layout.settings_list_cell_item_normal_p_style1, parent, false);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.settings_name);
                // Only item rows fill in arrow; a header holder leaves it null, so later code must
                // touch arrow only for non-headers.
                holder.arrow = (ImageView) convertView.findViewById(R.id.settings_arrow);

            }

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        SettingsVO setting = getItem(position);

        holder.name.setText(setting.getName());

        // An unavailable item hides the arrow, and an available item shows it again. Header rows
        // skip both branches because their holder has no arrow.
        if (!setting.isHeader() && !setting.isAvailable()) {
            holder.arrow.setVisibility(View.GONE);
        } else if (!setting.isHeader()) {
            // recycled item views may have the arrow hidden
            holder.arrow.setVisibility(View.VISIBLE);
        }

        return convertView;
    }




    @Override
    public int getItemViewType(int position) {
        boolean isHeader = settings.get(position).isHeader();

        if (isHeader) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    @Override
    public SettingsVO getItem(int position) {
        return this.settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable if the list is reordered or changed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest type value getItemViewType returns, which is 1.
        return 2;
    }

    private static class ViewHolder {

        TextView name;
        ImageView arrow;

    }

}
