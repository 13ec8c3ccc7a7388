/*
 * Binds a list of attachment records to list rows, showing each name and a formatted size. Only in
 * the default cell layout, it also shows an icon that switches to a selected mark when the
 * attachment's saved path points at a file present on mounted external storage. Rows are recycled
 * through a ViewHolder stored as the view's tag, so the findViewById lookups run only when a row
 * is first inflated.
 */
package com.melralor.au.torrens.office365;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.office365.model.AttachmentVO;

import java.io.File;
import java.util.List;

public class AttachmentsAdapter extends ArrayAdapter<AttachmentVO> {

    /**
     * Layout inflated for every row; comparing it with the default cell decides whether the
     * download icon exists and is updated.
     */
    private int layout;

    public AttachmentsAdapter(Context context, List<AttachmentVO> objects, int resource) {
        super(context, resource, objects);
        this.layout = resource;
    }

    public AttachmentsAdapter(Context context, List<AttachmentVO> objects) {
        // Defaults to the cell layout that includes the download icon.
        this(context, objects, R.layout.office365_attachment_cell);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(this.layout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.attachment_name);
            viewHolder.size = (TextView) convertView.findViewById(R.id.attachment_size);
            // Other layouts have no such icon, so downloaded stays null and must not be touched
            // for them.
            if (this.layout == R.layout.office365_attachment_cell) {
                viewHolder.downloaded = (ImageView) convertView.findViewById(R.id.attachment_file_downloaded);
            }
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AttachmentVO attachment = getItem(position);

        viewHolder.name.setText(attachment.getName());

        String attachmentSize = String.format(getContext().getString(R.string.office365_attachment_size), FileManager.humanReadableByteCount(attachment.getSize(), true));
        viewHolder.size.setText(attachmentSize);

        if (this.layout == R.layout.office365_attachment_cell) {
            // No recorded path means the attachment was never saved, so the generic file icon is
            // shown.
            if (attachment.getPath() == null || attachment.getPath().isEmpty()) {
                viewHolder.downloaded.setBackgroundResource(R.drawable.files_icon);
            }
            else {
                // getFile returns null when storage is not mounted, which also falls back to the
                // generic icon.
                File file = getFile(attachment.getPath());
                if (file != null && file.exists()) {
                    viewHolder.downloaded.setBackgroundResource(R.drawable.green_selected);
                }
                else {
                    viewHolder.downloaded.setBackgroundResource(R.drawable.files_icon);
                }
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView size;
        ImageView downloaded;
    }

    @Override
    public AttachmentVO getItem(int position) {
        AttachmentVO item = super.getItem(position);

        return item;
    }

    private File getFile(String path) {
        File file = null;

        if (externalMemoryAvailable()) {
            file = new File(path);
        }
        return file;
    }

    public boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
