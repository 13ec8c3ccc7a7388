/*
 * Binds AnnouncementVO items to rows of the ann_list_cell_item_style_3 layout. Each row shows the
 * title, a "Subject:" line built from the reference and course code, and a "By:" line built from
 * the sender and date. A "new" image is visible only for unread items.
 */
package com.melralor.au.torrens.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.announcement.model.AnnouncementVO;

import java.util.List;

public class AnnouncementAdapter extends ArrayAdapter<AnnouncementVO> {


    public AnnouncementAdapter(Context context, List<AnnouncementVO> objects) {
        super(context, R.layout.ann_list_cell_item_style_3, objects);

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the view lookups only when no recycled row is given; otherwise it
        // reuses the holder stored in the view's tag.
        if(view == null){
            view = LayoutInflater.from(getContext())
                    .inflate(R.layout.ann_list_cell_item_style_3, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.ann_cell_title);
            holder.date = (TextView) view.findViewById(R.id.ann_cell_date);
            holder.desc = (TextView) view.findViewById(R.id.ann_cell_desc);
            holder.imageView = (ImageView) view.findViewById(R.id.ann_notif_image_new);
            view.setTag(holder);
        }else holder = (ViewHolder) view.getTag();
        AnnouncementVO item = getItem(position);
        boolean isReaded = false;
        holder.title.setText(item.getTitle());

        holder.desc.setText("Subject: " + item.getReference() + " - "+item.getAnnCourseCodeDisplay());
        holder.date.setText("By: " + item.getSenderName() + " at " + item.getDate());

        // A status of "U" shows the image and "R" hides it. Any other status keeps the default of
        // false, which also hides it.
        if(item.getStatus().equals("U")){
            isReaded = true;
        }else if(item.getStatus().equals("R")){isReaded = false;}

        if(isReaded){
            holder.imageView.setVisibility(View.VISIBLE);
        }else{
            holder.imageView.setVisibility(View.GONE);
        }

        return  view;
    }

    /**
     * Caches the four child views so recycled rows skip repeated findViewById calls.
     */
    private static class ViewHolder {

        TextView title, date, desc;
        ImageView imageView;
    }

}
