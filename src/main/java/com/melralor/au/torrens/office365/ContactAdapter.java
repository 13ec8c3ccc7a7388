/*
 * Shows each contact as a row with its name, address and a checkbox, and ties the checkbox to the
 * shared ContactManager recipient list picked by the type given at construction. Rows are recycled
 * through a ViewHolder kept in the view tag. Each bind reads the checked state from ContactManager
 * and installs a click listener that adds or removes the row's address for that type.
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
import com.melralor.au.torrens.office365.model.ContactVO;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<ContactVO> {

    /**
     * Recipient list this adapter reads and edits, matched against ContactManager's TO_TYPE,
     * CC_TYPE and BCC_TYPE; any other value shows every box unchecked, and clicks leave the lists
     * unchanged.
     */
    private int type;

    public ContactAdapter(Context context, List<ContactVO> contacts, int type) {
        super(context, R.layout.office365_email_cell, contacts);
        this.type = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so the row is inflated and its three
        // child views are looked up once and cached in the tag.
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

        final ContactVO item = getItem(position);

        viewHolder.emailName.setText(item.getDisplayName());
        viewHolder.emailAddress.setText(item.getEmail());
        // The box is set from ContactManager on every bind because a recycled view still shows the
        // previous contact's state.
        viewHolder.emailCheck.setChecked(ContactManager.getInstance().recipientExists(item.getEmail(), type));

        // A new listener is attached on each bind and replaces the old one, so it captures the
        // item now shown.
        viewHolder.emailCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox checkBox = (CheckBox) v;

                // The state is read from ContactManager for this contact, so a recycled row
                // toggles the contact it now shows.
                if (ContactManager.getInstance().recipientExists(item.getEmail(), type)) {
                    // The CheckBox has already flipped itself before onClick runs; the state is
                    // then set explicitly from ContactManager so the box and the list agree.
                    checkBox.setChecked(false);

                    ContactManager.getInstance().removeRecipient(item.getEmail(), type);
                } else {
                    checkBox.setChecked(true);

                    ContactManager.getInstance().addRecipient(item.getEmail(), type);
                }
            }
        });

        return convertView;
    }

    @Override
    public ContactVO getItem(int position) {
        return super.getItem(position);
    }

    private class ViewHolder {
        private TextView emailName;
        private TextView emailAddress;
        private CheckBox emailCheck;
    }
}
