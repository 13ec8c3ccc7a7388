/*
 * A spinner adapter over mail folders. Each row, whether the spinner is closed or its list is
 * open, uses the same item layout and shows the folder's display name in its text view.
 */
package com.melralor.au.torrens.office365;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.office365.model.FolderVO;

import java.util.List;

/**
 * The mail folders of the folder picker, by name.
 */
public class FolderAdapter extends ArrayAdapter<FolderVO> {

    public FolderAdapter(Context context, List<FolderVO> folders) {
        super(context, R.layout.office365_folder_item, folders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given, otherwise inflates a new one. It is inflated
        // unattached because the adapter view adds the row itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.office365_folder_item, parent, false);
        ((TextView) view.findViewById(R.id.office365_spinner_text)).setText(getItem(position).getDisplayName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The open list shows the same row as the closed spinner.
        return getView(position, convertView, parent);
    }
}
