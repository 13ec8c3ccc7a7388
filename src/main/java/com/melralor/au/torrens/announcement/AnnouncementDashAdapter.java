package com.melralor.au.torrens.announcement;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.announcement.model.AnnouncementVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dashboard variant of the announcement list; the subject line has no dash between reference and
 * course code.
 */
public class AnnouncementDashAdapter extends ArrayAdapter<AnnouncementVO> {


    public AnnouncementDashAdapter(Context context, List<AnnouncementVO> objects) {
        super(context, R.layout.ann_list_cell_item_style_3, objects);

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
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

        holder.desc.setText("Subject: " + item.getReference() + " " + item.getAnnCourseCodeDisplay());

        holder.date.setText("By: " + item.getSenderName() + " at " + item.getDate());


        // A null status hides the badge instead of being compared.
        if(item.getStatus()!= null)

        {
            if (item.getStatus().equals("U")) {
                isReaded = true;
            } else if (item.getStatus().equals("R")) {
                isReaded = false;
            }
        }
        if(isReaded){
            holder.imageView.setVisibility(View.VISIBLE);
        }else{
            holder.imageView.setVisibility(View.GONE);
        }

        return  view;
    }

    private static class ViewHolder {

        TextView title, date, desc;
        ImageView imageView;
    }
    /**
     * Reformats a "yyyy/MM/dd hh:mm:ss Z" string into "dd/MM/yyyy hh:mm" in UTC. The offset is
     * applied, so a time given at +1030 comes out 10.5 hours earlier. Both patterns use 12-hour
     * "hh" and the output has no AM/PM marker, so 16:34 UTC prints as "04:34".
     */
    String date(String inputDate) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss Z");

        Locale locale = new Locale("AU");
        SimpleDateFormat formatterOut = new SimpleDateFormat("dd/MM/yyyy hh:mm", locale);

        formatterOut.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date dateParse = null;
        try {
            dateParse = dateFormat.parse(inputDate);
            Log.d("======","======ORIGINAL" + inputDate);
            Log.d("======","======formatterOut.format(date)" + formatterOut.format(dateParse));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatterOut.format(dateParse);

    }
}
