/*
 * Shows one participant's photo, name, email, role, last-seen text and status dot, and lets the
 * user email them, open a new message to them or block and unblock them from the options menu.
 * onCreateView reads the participant and course from the arguments, fills the views and styles the
 * message button by the blocked flag. The block menu item's title carries the current state:
 * onOptionsItemSelected reads it, swaps it, sends the change through ParticipantTask and restyles
 * the button. The static activity and menuItem fields are shared by every instance of this class
 * and are overwritten each time a view or menu is created.
 */
package com.melralor.au.torrens.participant;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.TypefaceSpanCustom;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.messagebb.MessageBBActivity;
import com.melralor.au.torrens.messagebb.MessageBBConstants;
import com.melralor.au.torrens.participant.model.ParticipantVO;

import java.util.HashMap;

/**
 * Shows one participant, passed in the arguments, and lets the user email them, message them and
 * block or unblock them. Both "com.melralor.key" (a ParticipantVO) and "course" (a CourseVO) must be
 * set in the arguments, as ParticipantListFragment.onItemClick does.
 */
public class ParticipantDetailFragment extends FragmentMelralor {

    /**
     * Static, so every instance shares it; onDestroyView clears it only while it still points at
     * this fragment's host.
     */
    public static ParticipantActivity activity;

    private static final String SCREEN_NAME = "PARTICIPANT DETAIL";
    /**
     * Sent as the "com.melralor.content" extra to MessageBBActivity; the same map is reused on
     * every tap, so each put overwrites the previous value.
     */
    private HashMap<String, Object> contentToLoad = new HashMap<>();

    public ParticipantVO participant;
    public CourseVO courseSelected;
    public TextView participant_send_message_btn;
    /**
     * Holds only the shown participant, under key 1, and is sent as the "participant" entry of the
     * message content.
     */
    private HashMap<Integer, ParticipantVO> participants;

    /**
     * The block/unblock item; its visible title is also the state that onOptionsItemSelected
     * reads.
     */
    public static MenuItem menuItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layout;
        layout = R.layout.participant_detail_view_normal_p_style1;

        View layoutView = inflater.inflate(layout, container, false);
        layoutView.setBackgroundColor(getResources().getColor(android.R.color.white));

        // getArguments() must be non-null and hold both entries with these types, or the casts and
        // later calls fail.
        this.participant = (ParticipantVO) getArguments().get("com.melralor.key");
        this.courseSelected = (CourseVO) getArguments().get("course");

        // Writes the static field; the host must be a ParticipantActivity or the cast throws.
        this.activity = (ParticipantActivity) getActivity();
        this.activity.setTitle(getString(R.string.participant_detail_title_text_view));
        this.activity.setSubtitle(null);

        ImageView op_image = (ImageView) layoutView.findViewById(R.id.participant_full_image);
        // A null or empty image URL goes to the else branch, which loads the bundled user_image
        // directly instead of a remote address.
        if (this.participant.getFullImage() != null && !this.participant.getFullImage().equals("")) {
            Glide.with(getActivity())
                    .load(this.participant.getFullImage())
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .into(op_image);

        } else {
            Glide.with(getActivity())
                    .load(R.drawable.user_image)
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .into(op_image);
        }


        TextView op_name = (TextView) layoutView.findViewById(R.id.participant_name);
        op_name.setText(this.participant.getName());

        TextView op_email = (TextView) layoutView.findViewById(R.id.participant_email);
        op_email.setText(this.participant.getEmail());
        // Taps on the email text go to sendEmail, which ignores "-" and empty addresses.
        op_email.setOnClickListener(this.sendEmail);

        TextView op_role = (TextView) layoutView.findViewById(R.id.participant_profile);
        op_role.setText(this.participant.getProfileName());

        TextView op_lastseen = (TextView) layoutView.findViewById(R.id.participant_lastseen);
        op_lastseen.setText(this.participant.getLastSeen());

        participant_send_message_btn = (TextView) layoutView.findViewById(R.id.participant_send_message_btn);

        participant_send_message_btn.setVisibility(View.VISIBLE);

        // Same styling that blockUnblockSendMessage applies: blocked means a grey, 70% opaque,
        // non-clickable button.
        if (participant.getBlocked()) {
            participant_send_message_btn.setBackgroundColor(getResources().getColor(R.color.light_grey));
            participant_send_message_btn.setAlpha(0.7f);
            participant_send_message_btn.setClickable(false);
        } else {
            participant_send_message_btn.setBackgroundColor(getResources().getColor(R.color.first_color));
            participant_send_message_btn.setAlpha(1f);
            participant_send_message_btn.setClickable(true);
        }


        // setOnClickListener makes a view clickable again, so the blocked styling above has to be
        // reapplied after this line.
        participant_send_message_btn.setOnClickListener(this.loadNewMessageFragment);

        View circle = layoutView.findViewById(R.id.participant_circle_view);
        // getStatusIcon() must be non-null; "active" gives green, "inactive" red, and any other
        // value the grey dot.
        if (this.participant.getStatusIcon().equals("active")) {
            circle.setBackgroundResource(R.drawable.circle_green);
        } else if (this.participant.getStatusIcon().equals("inactive")) {
            circle.setBackgroundResource(R.drawable.circle_red);
        } else {
            circle.setBackgroundResource(R.drawable.round_cell_grey);
        }

        participants = new HashMap<>();
        participants.put(1, participant);

        // Restores the non-clickable state for a blocked participant after the listener was
        // attached.
        blockUnblockSendMessage(this.participant.getBlocked());

        // After the blocked styling, which would make the button clickable again: nobody
        // messages themself.
        if (this.participant.getId().equals("-1")) {
            layoutView.findViewById(R.id.participant_send_message_btn).setClickable(false);
            layoutView.findViewById(R.id.participant_send_message_btn).setBackgroundColor(Color.parseColor("#808080"));
        }

        // Without this, onCreateOptionsMenu is never called and the block item never appears.
        setHasOptionsMenu(true);


        return layoutView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (activity == getActivity()) {
            activity = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


        // The title is chosen from the participant's blocked flag: unblocked shows the block text,
        // blocked shows the unblock text.
        inflater.inflate(R.menu.menu_participant_detail, menu);
        menuItem = menu.findItem(R.id.menu_participant_block);

        if (!participant.getBlocked()) {
            SpannableString s = new SpannableString(getString(R.string.menu_participant_block));
            int length = s.length();
            // A relative size of 1.0 leaves the text size as it is; the second span sets the bold
            // typeface in white over the whole title.
            s.setSpan(new RelativeSizeSpan(1.0f), 0, length, 0);
            s.setSpan(new TypefaceSpanCustom(getContext(),
                            "Montserrat-Bold.ttf", getResources().getColor(android.R.color.white))
                    , 0, s.length()
                    , Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            menuItem.setTitle(s);
        } else {
            SpannableString s = new SpannableString(getString(R.string.menu_participant_unblock));
            int length = s.length();
            s.setSpan(new RelativeSizeSpan(1.0f), 0, length, 0);
            s.setSpan(new TypefaceSpanCustom(getContext(),
                            "Montserrat-Bold.ttf", getResources().getColor(android.R.color.white))
                    , 0, s.length()
                    , Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            menuItem.setTitle(s);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_participant_block) {

            // toString() drops the spans, so the plain text is compared; equal to the block text
            // means the participant is unblocked and this tap blocks them.
            if (menuItem.getTitle().toString().equals(getString(R.string.menu_participant_block))) {
                SpannableString s = new SpannableString(getString(R.string.menu_participant_unblock));
                int length = s.length();
                s.setSpan(new RelativeSizeSpan(1.0f), 0, length, 0);
                s.setSpan(new TypefaceSpanCustom(getContext(),
                                "Montserrat-Bold.ttf", getResources().getColor(android.R.color.white))
                        , 0, s.length()
                        , Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                menuItem.setTitle(s);
                // "B" blocks and "U" unblocks. The flag, the title and the message button change
                // straight away, without waiting for the task's result.
                blockUnblockUser("B");
                participant.setBlocked(true);
                blockUnblockSendMessage(true);
            } else {
                SpannableString s = new SpannableString(getString(R.string.menu_participant_block));
                int length = s.length();
                s.setSpan(new RelativeSizeSpan(1.0f), 0, length, 0);
                s.setSpan(new TypefaceSpanCustom(getContext(),
                                "Montserrat-Bold.ttf", getResources().getColor(android.R.color.white))
                        , 0, s.length()
                        , Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                menuItem.setTitle(s);
                blockUnblockUser("U");
                participant.setBlocked(false);
                blockUnblockSendMessage(false);
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadToast() {
        Toast.makeText(getActivity(), "This functionality is not available in this sprint", Toast.LENGTH_SHORT).show();
    }

    /**
     * Grey, 70% opacity and not clickable when blocked; theme colour, full opacity and clickable
     * otherwise.
     */
    private void blockUnblockSendMessage(Boolean blocked) {

        if (blocked) {
            participant_send_message_btn.setBackgroundColor(getResources()
                    .getColor(R.color.light_grey));
            participant_send_message_btn.setAlpha(0.7f);
            participant_send_message_btn.setClickable(false);
        }
        else {
            participant_send_message_btn.setBackgroundColor(getResources()
                    .getColor(R.color.first_color));
            participant_send_message_btn.setAlpha(1f);
            participant_send_message_btn.setClickable(true);

        }

    }

    /**
     * Builds the request from the stored "userId" (empty string if missing), the participant's id
     * as "classmateId" and the status letter, keyed by the participant's id.
     */
    private void blockUnblockUser(String status) {

        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences preferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", preferences.getString("userId", ""));
        params.put("classmateId", participant.getId());
        params.put("status",status);


        ParticipantTask participantTask = new ParticipantTask(getActivity());
        participantTask.setKey(participant.getId());

        participantTask.executeTask("ACTION_BLOCK_UNBLOCK", "messagingBlockUnblockRecipientClient", params);
    }

    /**
     * Works only for courses whose type equals "BB" in any case; courseSelected must be non-null,
     * or getType() fails.
     */
    private View.OnClickListener loadNewMessageFragment = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!ParticipantDetailFragment.this.courseSelected.getType().equalsIgnoreCase("BB")) {
                Toast.makeText(ParticipantDetailFragment.this.getActivity(), "Available only for blackboard subjects.", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(getActivity(), MessageBBActivity.class);


            ParticipantDetailFragment.this.contentToLoad.put("course", ParticipantDetailFragment.this.courseSelected);
            ParticipantDetailFragment.this.contentToLoad.put("participant", ParticipantDetailFragment.this.participants);
            ParticipantDetailFragment.this.contentToLoad.put("com.melralor.type", MessageBBConstants.TYPE.NEW);

            intent.putExtra("com.melralor.content", ParticipantDetailFragment.this.contentToLoad);

            // Request code 200; the content map carries the course, the one-entry participant map
            // and the NEW message type.
            startActivityForResult(intent, 200);

        }
    };

    /**
     * An address of "-" or "" counts as no address, so nothing happens.
     */
    private View.OnClickListener sendEmail = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ParticipantDetailFragment.this.participant.getEmail().equals("-") || ParticipantDetailFragment.this.participant.getEmail().equals("")) {
                return;
            }

            String[] emails = {ParticipantDetailFragment.this.participant.getEmail()};

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setData(Uri.parse("mailto:"));
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, emails);

            try {
                // The chooser lets the user pick a mail app; if no activity can take the intent,
                // the catch shows a toast instead of crashing.
                ParticipantDetailFragment.this.startActivity(Intent.createChooser(intent, ParticipantDetailFragment.this.getString(R.string.course_detail_choose_email)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(
                        ParticipantDetailFragment.this.getActivity(), ParticipantDetailFragment.this.getString(R.string.course_detail_error_send_email),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };


}
