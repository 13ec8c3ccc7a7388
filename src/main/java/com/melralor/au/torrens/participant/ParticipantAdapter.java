/*
 * Binds ParticipantVO items to list rows, reusing inflated rows through a ViewHolder kept in each
 * view's tag. Each row gets a name, an optional last-seen text, a profile image loaded with Glide,
 * a status circle and, for two layouts, a blocked label. In the select layout each row's checkbox
 * writes into two maps, one by position and one by participant id, and the size of the id map
 * turns the send menu item of ParticipantSelectListFragment on or off. The same layout id given to
 * the constructor drives both inflation and which of these parts run.
 */
package com.melralor.au.torrens.participant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.participant.model.ParticipantVO;

import java.util.HashMap;
import java.util.List;

/**
 * This is the adapter class that handles the participant's information in the participant list view.
 */
public class ParticipantAdapter extends ArrayAdapter<ParticipantVO> {

    /**
     * Caches row views so recycled rows skip findViewById; fields stay null when the layout lacks
     * the matching id.
     */
    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView role;
        TextView status;
        TextView isBlocked;
        View participantCircle;
    }

    private Context context;
    private int layout;
    /**
     * Selected items by list position; entries are added and removed only by the checkbox
     * listener.
     */
    private HashMap<Integer, ParticipantVO> itemSelected = new HashMap<>();
    /**
     * Checked participant ids mapped to true; its size decides whether sending is enabled, and two
     * items with the same id share one entry.
     */
    private HashMap<String, Object> itemChecked = new HashMap<>();

    /**
     * The layout is passed to ArrayAdapter and also kept for inflation and the layout checks in
     * getView.
     */
    public ParticipantAdapter(Context context, List<ParticipantVO> objects, int layout) {
        super(context, layout, objects);
        this.layout = layout;
        this.context = context;
    }

    /**
     * This gets the participants information by setting the name, current status of the participant, profile image,
     * blocked state and, in the select layout, whether the participant is selected.
     * @param position index of the participant in the list
     * @param convertView recycled row view, or null
     * @param parent parent the row is attached to
     * @return the row view
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = null;
        final ViewHolder holder;
        // A null convertView means a new row: inflate it and store a fresh holder in its tag;
        // otherwise reuse the recycled row's holder.
        if (convertView == null) {
            holder = new ViewHolder();
            holder.name = null;
            holder.isBlocked = null;
            holder.role = null;
            holder.status = null;
            holder.image = null;
            holder.participantCircle = null;

            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            holder.name = (TextView) view.findViewById(R.id.participant_list_name_text_view);
            holder.isBlocked = (TextView) view.findViewById(R.id.participant_blocked_status);
            holder.status = (TextView) view.findViewById(R.id.participant_status_list_text_view);
            holder.image = (ImageView) view.findViewById(R.id.participant_image);
            holder.participantCircle = (View) view.findViewById(R.id.participant_circle_view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Rows for null items are returned without being filled, keeping any content from a
        // recycled row.
        final ParticipantVO item = getItem(position);

        if (item != null) {
            holder.name.setText(item.getName());
            // A last-seen value of "-" hides the status text instead of showing it.
            if (item.getLastSeen().equalsIgnoreCase("-")) {
                holder.status.setVisibility(View.GONE);
            } else {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(item.getLastSeen());
            }

            // Null, empty or "-" image values load the default drawable; anything else is loaded
            // as an image source with the same drawable as placeholder and error image.
            if (item.getFullImage() == null || item.getFullImage().equals("") || item.getFullImage().equals("-")) {
                Glide
                        .with(getContext())
                        .load(R.drawable.user_image)
                        .error(R.drawable.user_image)
                        .dontAnimate()
                        .placeholder(R.drawable.user_image)
                        .into(holder.image);
            } else {
                Glide
                        .with(getContext())
                        .load(item.getFullImage())
                        .error(R.drawable.user_image)
                        .dontAnimate()
                        .placeholder(R.drawable.user_image)

                        .into(holder.image);
            }

            // "active" matches in any case and gives green, only exact "inactive" gives red, and
            // any other value, such as "Inactive", gives grey.
            if (item.getStatusIcon().equalsIgnoreCase("active")) {
                holder.participantCircle.setBackgroundResource(R.drawable.circle_green);
            } else if (item.getStatusIcon().equals("inactive")) {
                holder.participantCircle.setBackgroundResource(R.drawable.circle_red);
            } else {
                holder.participantCircle.setBackgroundResource(R.drawable.round_cell_grey);
            }

            // Runs only for the two style1 layouts and only when both the flag and the label
            // exist; otherwise the label keeps its current visibility.
            if ((layout == R.layout.participant_list_cell_select_normal_p_style1 || layout == R.layout.participant_list_cell_item_normal_p_style1) && (item.getBlocked() != null && holder.isBlocked != null)) {
                if (item.getBlocked().equals(true)) {
                    holder.isBlocked.setVisibility(View.VISIBLE);
                } else {
                    holder.isBlocked.setVisibility(View.GONE);
                }
            }

            if (layout == R.layout.participant_list_cell_select_normal_p_style1) {
                // Only the select layout has a checkbox to wire.
                final CheckBox mCheck = (CheckBox) view.findViewById(R.id.participant_check);
                // Blocked participants cannot be selected; recycled rows are re-enabled otherwise
                mCheck.setEnabled(!Boolean.TRUE.equals(item.getBlocked()));
                // The listener is replaced before setChecked below, so the state restored for this
                // item reaches this item's listener rather than that of the item the recycled row
                // showed before.
                mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                        if (check) {
                            // An item with id "-1" cannot be checked: the box is turned back off,
                            // which runs this listener again on the unchecked branch.
                            if ((item.getId()).equals("-1")) {
                                compoundButton.setChecked(false);
                            } else {
                                // The listener captures this row's position and item, so the maps
                                // record the row that was bound when the listener was set.
                                itemSelected.put(position, item);
                                getItemChecked().put(item.getId(), (Object) true);
                                item.setChecked(true);
                            }
                        } else {
                            // Removing a missing key does nothing, so unchecking an unselected row
                            // is harmless.
                            itemSelected.remove(position);
                            getItemChecked().remove(item.getId());
                            item.setChecked(false);
                        }
                        // Send button is enabled only while at least one participant is checked
                        MenuItem mSendItem = ParticipantSelectListFragment.mOptionsMenu.findItem(R.id.menu_office365_send_title);
                        // The send item's action view is taken to be a Button; its alpha shows
                        // enabled (1) or disabled (0.5).
                        Button mPickBtn = (Button) mSendItem.getActionView();
                        if (getItemChecked().size()>0) {
                            mSendItem.setEnabled(true);
                            mPickBtn.setEnabled(true);
                            mPickBtn.setAlpha((float) 1);
                        }else{
                            mSendItem.setEnabled(false);
                            mPickBtn.setEnabled(false);
                            mPickBtn.setAlpha((float) 0.5);
                        }
                    }
                });
                mCheck.setTag(position);
                // setChecked runs the listener only when the state changes, keeping the maps and
                // send button in line with item.isChecked().
                mCheck.setChecked(item.isChecked());
            }
        }

        return view;
    }

    /**
     * The checkbox listener reads the map through this getter, so a map set by setItemChecked is
     * used from then on.
     */
    public HashMap<String, Object> getItemChecked() {
        return itemChecked;
    }

    public HashMap<Integer, ParticipantVO> getItemSelected() {
        return itemSelected;
    }

    /**
     * Replaces only the id map; the position map is left as it is.
     */
    public void setItemChecked(HashMap<String, Object> itemChecked) {
        this.itemChecked = itemChecked;
    }
}
