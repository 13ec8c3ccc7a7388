/*
 * Shows a read-only list of participants handed in through the fragment arguments. onCreateView
 * unpacks the argument map and stores the key and the participant map. It then sets the screen
 * title, turns off pull-to-refresh and hides the empty-list label. Finally it fills the ListView
 * from getmItems using the selected-item row layout.
 */
package com.melralor.au.torrens.participant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.participant.model.ParticipantVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParticipantSelectedListFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "RECIPIENTS";
    /**
     * Static, so it is overwritten with the hosting ParticipantActivity every time a view is
     * created here.
     */
    public static ParticipantActivity activity;

    private HashMap<Integer, ParticipantVO> participants;
    private String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        activity = (ParticipantActivity) getActivity();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The arguments carry one map under "com.melralor.content"; "user" holds the
            // participants keyed by Integer.
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            if (content.containsKey("com.melralor.key")) {
                key = (String) content.get("com.melralor.key");
            }
            if (content.containsKey("user")) {
                participants = (HashMap<Integer, ParticipantVO>) content.get("user");
                setParticipants(participants);
            }

        }

        activity.setTitle(getString(R.string.participant_list_title_text_view_msg));
        activity.setSubtitle(null);

        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.participant_container);
        // No task feeds this list, so pull-to-refresh is disabled rather than left able to spin.
        mSwipeRefreshLayout.setEnabled(false);

        ((TextView) view.findViewById(R.id.participant_list_empty)).setVisibility(View.GONE);
        ListView list = (ListView) view.findViewById(R.id.participant_list);

        // getmItems reads participants, so the "user" entry must have been present in the
        // arguments by this point.
        list.setAdapter(new ParticipantAdapter(getActivity(), getmItems(), R.layout.participant_list_selected_item_normal_p_style1));
        return view;
    }

    public void setParticipants(HashMap<Integer, ParticipantVO> participants) {
        this.participants = participants;
    }

    /**
     * Copies the map's values into a new list in the map's iteration order and drops the Integer
     * keys. The adapter gets a list it can change without touching the stored map.
     */
    private List<ParticipantVO> getmItems() {
        List<ParticipantVO> items = new ArrayList();
        for (Map.Entry<Integer, ParticipantVO> entry : this.participants.entrySet()) {
            items.add(entry.getValue());
        }
        return items;
    }

}
