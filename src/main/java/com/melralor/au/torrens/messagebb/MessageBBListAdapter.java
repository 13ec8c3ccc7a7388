/*
 * Binds message objects to list rows, reusing each inflated row through a holder kept in the
 * view's tag. The caller supplies the row layout, and that layout also picks the behaviour. With
 * the inbox cell layout, a row shows the sender and either a read or an unread icon. With any
 * other layout, the first text field shows the recipients instead. Every row also shows or hides
 * an attachment marker based on a string flag.
 */
package com.melralor.au.torrens.messagebb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.melralor.au.torrens.R;
import com.melralor.au.torrens.messagebb.model.MessageBBVO;

import java.util.List;

public class MessageBBListAdapter extends ArrayAdapter<MessageBBVO> {

  // Add a ViewHolder.
  private static class ViewHolder {
    TextView fromUser;

    AppCompatTextView content;

    TextView date;

  }

  /**
   * Layout resource id, used both to inflate rows and to choose between the inbox branch and the
   * recipients branch in getView.
   */
  private int layout;

  public MessageBBListAdapter(Context context, List<MessageBBVO> noticeVOS, int res) {
    super(context, res, noticeVOS);
    layout = res;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // Get the data item for this position.
    MessageBBVO noticeListVO = getItem(position);
    ViewHolder viewHolder;

    // Views are looked up only when a new row is inflated; recycled rows get their holder back
    // from the tag, so the tag must be set here.
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.fromUser = (TextView) convertView.findViewById(R.id.message_title_list_text_view);
      viewHolder.content = (AppCompatTextView) convertView.findViewById(R.id.message_code_list_text_view);
      viewHolder.date = (TextView) convertView.findViewById(R.id.message_date_list_text_view);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // Populate the data into the template view using the data object.
    viewHolder.fromUser.setText(noticeListVO.getSenderName());
    viewHolder.content.setText(noticeListVO.getDesc());
    viewHolder.date.setText(noticeListVO.getDateTime());

    // The read icons are looked up by id on every call because the holder keeps no references to
    // them.
    if (layout == R.layout.messagebb_list_cell_item_normal_p_style1) {
      // Only "true", in any letter case, counts as read; "false", "" or any other text shows the
      // unread icon.
      if (noticeListVO.getHasBeenRead().equalsIgnoreCase("true")) {
        convertView.findViewById(R.id.msgbb_icon_read).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.msgbb_icon_unread).setVisibility(View.GONE);
      } else {
        convertView.findViewById(R.id.msgbb_icon_unread).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.msgbb_icon_read).setVisibility(View.GONE);
      }
    } else {
      // Overwrites the sender name set above with the recipients.
      viewHolder.fromUser.setText(noticeListVO.getRecepients());
    }

    // Both branches set visibility explicitly because a recycled row still holds the previous
    // item's state.
    if (noticeListVO.getHasAttachement().equalsIgnoreCase("true")) {
      convertView.findViewById(R.id.msgbb_has_attach).setVisibility(View.VISIBLE);
    } else {
      convertView.findViewById(R.id.msgbb_has_attach).setVisibility(View.GONE);
    }

    // Return the completed view to render on screen
    return convertView;
  }
}
