/*
 * Binds each MessageBBDetailVO to one of two row layouts, chosen per item by its TYPE: LEFT gets
 * the left layout and any other type gets the right one. Rows keep their two TextViews in a
 * ViewHolder set as the view tag. getItemViewType and getViewTypeCount make ListView recycle rows
 * only within the same layout, so a reused holder always fits. Counts and items come from the list
 * passed to the constructor, which the adapter keeps and reads directly.
 */
package com.melralor.au.torrens.messagebb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.messagebb.model.MessageBBDetailVO;

import java.util.List;

/**
 * Adapter for the message detail list view
 * 
 * Shows each message in a left or right cell depending on its type.
 * 
 *
 */
public class MessageBBDetailAdapter extends ArrayAdapter<MessageBBDetailVO>{
	private List<MessageBBDetailVO> messages;

	public MessageBBDetailAdapter(Context context, List<MessageBBDetailVO> objects) 
	{
		// The layout given to the superclass is not what rows show, since getView inflates its own
		// layouts.
		super(context, R.layout.message_list_cell_item_normal_p_style1, objects);
		this.messages=objects;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		int type=this.getItemViewType(position);
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			if(type==0)
			{
				convertView = inflater.inflate(R.layout.message_detail_cell_left_normal_p_style1, parent, false);
				// Rows are display-only: long clicks are switched off on both layouts.
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);


				holder = new ViewHolder();
				holder.messageDisplay = (TextView) convertView.findViewById(R.id.message_detail_left_content_text_view);
				holder.messageDate = (TextView) convertView.findViewById(R.id.message_detail_left_date_text_view);
			}
			else
			{
				convertView = inflater.inflate(R.layout.message_detail_cell_right_normal_p_style1, parent, false);
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);


				holder = new ViewHolder();
				holder.messageDisplay = (TextView) convertView.findViewById(R.id.message_detail_right_content_text_view);
				holder.messageDate = (TextView) convertView.findViewById(R.id.message_detail_right_date_text_view);
			}

			convertView.setTag(holder);
		}
		else
		{
			// A recycled view comes from the pool of its own view type, so its holder has the
			// matching TextViews.
			holder = (ViewHolder) convertView.getTag();
		}

		MessageBBDetailVO data = (MessageBBDetailVO) this.getItem(position);

		holder.messageDisplay.setText(data.getMessageDisplay());
		holder.messageDate.setText(data.getMessageDate());

		return convertView;

	}

	private static class ViewHolder {

		TextView messageDisplay;
		TextView messageDate;

	}

	@Override
	public int getItemViewType(int position)
	{
		// For example, an item whose type is LEFT maps to 0 and the left layout, while any other
		// type maps to 1.
		return this.messages.get(position).getType()== MessageBBDetailVO.TYPE.LEFT ? 0 : 1;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must equal the number of distinct values getItemViewType returns, which here are 0 and
		// 1.
		return 2;
	}

	public int getCount()
	{
		return this.messages.size();
	}

	public MessageBBDetailVO getItem(int position)
	{
		return this.messages.get(position);
	}

	public long getItemId(int position)
	{
		// Ids are positions, so an item's id changes when items before it are added or removed.
		return position;
	}
}
