/*
 * Turns a flat list of ContactUsVO into a grouped ListView. Each item's level picks the view type:
 * 0 is a section header showing the item's type, and 1 is a contact row. A contact row hides its
 * phone, mail, name and course lines when they are null or empty. Recycled rows keep a ViewHolder
 * in their tag. Tapping the phone line opens the dialer and tapping the mail line opens an email
 * chooser. Both use the list captured in the constructor, indexed by the row's position.
 */
package com.melralor.au.torrens.contactus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.contactus.model.ContactUsVO;

import java.util.List;

public class ContactUsAdapter extends ArrayAdapter<ContactUsVO>{
    Context context;
    /**
     * The same list passed to the superclass; the click handlers read from it by position.
     */
    List<ContactUsVO> LIST;

    public ContactUsAdapter(Context context, List<ContactUsVO> list){
    	super(context, R.layout.contact_list_cell_item_normal_p_style1, list);
    	this.context=context;
    	this.LIST=list;
    }

    private static class ViewHolder {
    	TextView areaName;
    	TextView name;
    	TextView phone;
		TextView mail;
		TextView course;
		TextView responsible;
		LinearLayout phoneClick;
		LinearLayout mailClick;
		LinearLayout toplayout;
		LinearLayout nameLayout;
		LinearLayout courseLayout;
	    LinearLayout linearresponsible;
	    View viewresponsible;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int viewType = getItemViewType(position);
		// Check if an existing view is being reused, otherwise inflate the view
		ViewHolder viewHolder = null;
		// The ListView only hands back a recycled view of the same type, so a cached holder always
		// matches the layout inflated for that type.
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			viewHolder = new ViewHolder();

			if (viewType == 0){
				convertView = inflater.inflate(R.layout.contact_list_cell_section_normal_p_style1, parent, false);
				// Header rows drop their click and long-click handling, so they do not react to
				// taps.
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);
				viewHolder.areaName = (TextView) convertView.findViewById(R.id.contact_area_name);
			} else {

				convertView = inflater.inflate(R.layout.contact_list_cell_item_normal_p_style1, parent, false);
				viewHolder.phone     = (TextView) convertView.findViewById(R.id.contact_phone);
				viewHolder.name     = (TextView) convertView.findViewById(R.id.contact_name);
				viewHolder.course     = (TextView) convertView.findViewById(R.id.contact_course);
				viewHolder.courseLayout = (LinearLayout)  convertView.findViewById(R.id.courselinear);
				viewHolder.nameLayout = (LinearLayout)  convertView.findViewById(R.id.namelinear);
				viewHolder.mail 		= (TextView)  convertView.findViewById(R.id.contact_mail);
				viewHolder.toplayout 	= (LinearLayout)  convertView.findViewById(R.id.toplayout);
				viewHolder.phoneClick 	= (LinearLayout)  convertView.findViewById(R.id.phonelinear);
				viewHolder.mailClick 	= (LinearLayout)  convertView.findViewById(R.id.maillinear);

			}
			convertView.setTag(viewHolder);
	    }
		else {
	       viewHolder = (ViewHolder) convertView.getTag();
	    }

		final ContactUsVO item = getItem(position);
		if (viewType == 1) {
			// Visibility is set in both branches because rows are recycled: a line hidden for one
			// contact must be shown again for the next contact that has a value.
			if (item.getPhone() == null || item.getPhone().equalsIgnoreCase("")) {
				viewHolder.phoneClick.setVisibility(View.GONE);
			} else {
				viewHolder.phoneClick.setVisibility(View.VISIBLE);
				viewHolder.phone.setVisibility(View.VISIBLE);
				viewHolder.phone.setText(item.getPhone());
			}

			if (item.getEmail() == null || item.getEmail().equalsIgnoreCase("")) {
				viewHolder.mailClick.setVisibility(View.GONE);
			} else {
				viewHolder.mailClick.setVisibility(View.VISIBLE);
				viewHolder.mail.setVisibility(View.VISIBLE);
				viewHolder.mail.setText(item.getEmail());
			}

			if (item.getName() == null || item.getName().equalsIgnoreCase("")) {
				viewHolder.nameLayout.setVisibility(View.GONE);
			} else {
				viewHolder.nameLayout.setVisibility(View.VISIBLE);
				viewHolder.name.setVisibility(View.VISIBLE);
				viewHolder.name.setText(item.getName());
			}

			if (item.getCourse() == null || item.getCourse().equalsIgnoreCase("")) {
				viewHolder.courseLayout.setVisibility(View.GONE);
			} else {
				viewHolder.courseLayout.setVisibility(View.VISIBLE);
				viewHolder.course.setVisibility(View.VISIBLE);
				viewHolder.course.setText(item.getCourse());
			}

			// Handlers are set again on every bind, so a recycled row acts for its current
			// position, not the one it was built for.
			viewHolder.mailClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					sendEmail(LIST.get(position).getEmail(), LIST.get(position).getEmail());
				}
			});

			viewHolder.phoneClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callPhone(LIST.get(position).getPhone());
				}
			});

		} else {
			// Only the header layout has areaName set, so this branch relies on the level being 0.
			viewHolder.areaName.setText(item.getType());
		}
		// Return the completed view to render on screen
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Reports 2, so every item's level must be 0 or 1, as getItemViewType returns it
		// unchanged.
		return ContactUsConstants.TOTAL_GROUPED;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getLevel();
	}

	@Override
	public ContactUsVO getItem(int position) {
	    return super.getItem(position);
	   
	}

	/**
	 * The recipient comes from the first parameter and goes into EXTRA_EMAIL as an array of one
	 * address.
	 */
	public void sendEmail(String name, String email){
		final String to			= name;
		final String[] TO		= {to};
		final Intent emailIntent	= new Intent(Intent.ACTION_SEND);

		emailIntent.setData(Uri.parse("mailto:"));
		// setType clears the data set just before, so the chooser matches apps on the text/plain
		// type alone.
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		try {
			context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.course_detail_choose_email)));
		} catch (ActivityNotFoundException ex) {
			// When no app can take the intent, a short toast shows instead.
			Toast.makeText(context, context.getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
		}
	}
    
    public void callPhone (String numberPhone){
		// A null number would give "tel:null", but getView hides the phone line for a null or
		// empty phone, so the tap cannot reach this case.
		final String uri			= "tel:"+numberPhone;
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		final Intent intent 		= new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// No dialer app is installed, so the tap does nothing.
		}
	}

}
