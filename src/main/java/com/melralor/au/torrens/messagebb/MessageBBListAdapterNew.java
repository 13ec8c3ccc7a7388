/*
 * Binds message objects to rows of one fixed sent-message cell layout, reusing inflated rows
 * through a holder kept in each view's tag. Each row shows the sender name, description and date.
 * An attachment marker is shown only when the item's attachment flag equals "true", ignoring case.
 * Unlike the inbox adapter, it has no read-state icons and no layout choice.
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

public class MessageBBListAdapterNew extends ArrayAdapter<MessageBBVO> {

  // Add a ViewHolder.
  private static class ViewHolder {
    TextView fromUser;

    AppCompatTextView content;

    TextView date;

  }

  public MessageBBListAdapterNew(Context context, List<MessageBBVO> noticeVOS) {
    // The same layout id is also inflated in getView, so the two must stay in step.
    super(context, R.layout.messagebb_list_sent_cell_item_normal_p_style1, noticeVOS);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // Get the data item for this position.
    MessageBBVO noticeListVO = getItem(position);
    ViewHolder viewHolder;

    // Views are looked up once per inflated row; later calls with a recycled row read the holder
    // back from its tag.
    if (convertView == null) {
      convertView =
          LayoutInflater.from(getContext())
              .inflate(R.layout.messagebb_list_sent_cell_item_normal_p_style1, parent, false);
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

    // Any value other than "true" in any letter case hides the marker; both branches set
    // visibility because recycled rows keep their earlier state.
    if (noticeListVO.getHasAttachement().equalsIgnoreCase("true")) {
      convertView.findViewById(R.id.msgbb_has_attach).setVisibility(View.VISIBLE);
    } else {
      convertView.findViewById(R.id.msgbb_has_attach).setVisibility(View.GONE);
    }

    // Return the completed view to render on screen
    return convertView;
  }
}
