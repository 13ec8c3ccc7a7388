/*
 * Renders a list of EmailVO messages as rows showing the subject, the received date and time, the
 * To addresses, the sender name, a body preview, and icons for read state and attachments. Rows
 * are recycled through a ViewHolder kept in the view tag. Every field is set on each bind, so a
 * reused row carries nothing over from its previous message.
 */
package com.melralor.au.torrens.office365;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.appcore.utils.MelralorDate;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.office365.model.EmailVO;

import java.util.HashMap;
import java.util.List;

public class EmailAdapter extends ArrayAdapter<EmailVO> {

    public EmailAdapter(Context context, List<EmailVO> emails) {
        super(context, R.layout.office365_list_cell_item_normal_p_style1, emails);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Inflates the row and caches its child views only when no row is offered for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.office365_list_cell_item_normal_p_style1, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.emailTitle = (TextView) convertView.findViewById(R.id.email_subject);
            viewHolder.receivedDateTime = (TextView) convertView.findViewById(R.id.email_received_date);
            viewHolder.emailTo = (TextView) convertView.findViewById(R.id.email_to_name);
            viewHolder.emailFrom = (TextView) convertView.findViewById(R.id.email_from_name);
            viewHolder.bodyPreview = (TextView) convertView.findViewById(R.id.email_body_preview);
            viewHolder.emailImageIsRead = (ImageView) convertView.findViewById(R.id.email_image_read);
            viewHolder.emailImageIsUnread = (ImageView) convertView.findViewById(R.id.email_image_unread);
            viewHolder.emailImageAttachment = (ImageView) convertView.findViewById(R.id.email_image_attachment);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EmailVO item = getItem(position);

        viewHolder.emailTitle.setText(item.getSubject());
        // MelralorDate formats the date and the time separately from the same received value and
        // they are joined with a space; the date uses the "dd/MM/yyyy" pattern.
        viewHolder.receivedDateTime.setText(MelralorDate.getDateOffice365(getContext(), item.getReceivedDateTime(),
                "dd/MM/yyyy") +
                " " + MelralorDate.getTimeOffice365(getContext(), item.getReceivedDateTime()));

        try {

            // Each recipient is a map whose "address" entry is shown; a single recipient is shown
            // as is, and more are joined with ", ".
            if (item.getToRecipients().size() == 1) {
                viewHolder.emailTo.setText((CharSequence) ((HashMap) item.getToRecipients().get(0)).get("address"));
            } else {
                String emails = "";
                for (int i = 0; i < item.getToRecipients().size(); i++) {
                    emails += (String) ((HashMap) item.getToRecipients().get(i)).get("address") + ", ";
                }
                // Removes the last ", ", so "a, b, " becomes "a, b". With no recipients the string
                // is empty, substring(0, -2) throws, and the catch leaves the To field empty.
                emails = emails.substring(0, emails.length() - 2);
                viewHolder.emailTo.setText(emails);
            }
        } catch (Exception e) {
            viewHolder.emailTo.setText("");
        }

        viewHolder.emailFrom.setText(item.getFromName());
        viewHolder.bodyPreview.setText(item.getBodyPreview());


        // Exactly one of the read and unread icons is visible; INVISIBLE keeps the hidden icon's
        // space, so the layout does not shift.
        if (item.isRead()) {
            viewHolder.emailImageIsRead.setVisibility(View.VISIBLE);
            viewHolder.emailImageIsUnread.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.emailImageIsRead.setVisibility(View.INVISIBLE);
            viewHolder.emailImageIsUnread.setVisibility(View.VISIBLE);
        }

        if (item.isHasAttachments()) {
            viewHolder.emailImageAttachment.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same with or without
            // attachments.
            viewHolder.emailImageAttachment.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public EmailVO getItem(int position) {
        return super.getItem(position);
    }

    private static class ViewHolder {
        TextView emailTitle;
        TextView emailTo;
        TextView emailFrom;
        TextView bodyPreview;
        TextView receivedDateTime;
        ImageView emailImageIsRead;
        ImageView emailImageIsUnread;
        ImageView emailImageAttachment;
        View separatorDate;
    }
}
