/*
 * Adapts a list of string maps to rows of the email cell layout, used both for the closed view and
 * for the drop-down list. Both paths go through one method that recycles rows with a ViewHolder
 * and fills the name and address from the map keys "name" and "address".
 */
package com.melralor.au.torrens.office365;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melralor.au.torrens.R;

import java.util.HashMap;
import java.util.List;

public class ContactEmailAdapter extends ArrayAdapter<HashMap<String, String>> {

    public ContactEmailAdapter(Context context, List<HashMap<String, String>> contacts) {
        super(context, R.layout.office365_email_cell, contacts);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Shared by getView and getDropDownView so both show identical rows; a missing key gives null
     * from the map, which the TextView shows as empty text.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Inflates only when no view is offered for reuse; otherwise it takes the cached holder
        // from the tag, which relies on every recycled view having come from this method.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.office365_email_cell, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.emailName = (TextView) convertView.findViewById(R.id.contact_email_name);
            viewHolder.emailAddress = (TextView) convertView.findViewById(R.id.contact_email_address);
            viewHolder.emailCheck = (CheckBox) convertView.findViewById(R.id.contact_email_check);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> item = getItem(position);

        viewHolder.emailName.setText(item.get("name"));
        viewHolder.emailAddress.setText(item.get("address"));

        return convertView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return super.getItem(position);
    }

    private class ViewHolder {
        private TextView emailName;
        private TextView emailAddress;
        private CheckBox emailCheck;
    }
}
