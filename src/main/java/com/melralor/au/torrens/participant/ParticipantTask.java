/*
 * Loads the participant list for a given key, or sends a block/unblock request, through the
 * inherited mashup call, and applies the reply. executeTask decides whether to call from
 * ParticipantModel's per-key last-update time and in-progress flag. mashupFinishedWithResponse
 * parses the JSON and caches the list in ParticipantModel. If the matching fragment is visible and
 * shows the same key, it also refills that fragment's adapter. The in-progress flag is set when a
 * list call starts and cleared on a reply, a server error or a network error. setKey, and
 * setForceRefresh if wanted, must be called before executeTask, since every model lookup and
 * fragment check uses the key.
 */
package com.melralor.au.torrens.participant;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.RequestParamsListener;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.participant.model.ParticipantModel;
import com.melralor.au.torrens.participant.model.ParticipantVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantTask extends MelralorTask implements RequestParamsListener {

    private HashMap<String, Object> itemChecked;
    private String action;
    /**
     * Names the list's entry in ParticipantModel and is compared with the static key of each list
     * fragment, so a reply only updates a screen showing the same list.
     */
    private String key;
    /**
     * Lets a caller skip the time check in executeTask; it also sets the inherited showError flag.
     */
    private boolean forceRefresh;

    public ParticipantTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String task, HashMap<String, Object> params) {
        this.action = action;
        showError = forceRefresh;

        // Both values are read per key before the action switch, so a list action sees only the
        // state of its own cache.
        Date lastUpdate = ParticipantModel.getInstance().getLastUpdate(key);
        boolean isRefresh = ParticipantModel.getInstance().getLastRefresh(key);

        switch (action) {

            case "ACTION_GET_PARTICIPANT_LIST":
                // A call for this key is already in flight, so only the spinner is shown and no
                // second request goes out.
                if (isRefresh) {
                    showSwipeRefresh(true);
                } else {
                    // Without a force, a new call goes out only when isTimeToRefresh judges
                    // lastUpdate old enough; otherwise the cached list stays and nothing changes
                    // on screen.
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        boolean result = doGetList(task, params);
                        if (result) {
                            showSwipeRefresh(true);
                            // Marks the key as in progress so repeat calls only show the spinner;
                            // the reply and error handlers clear it again.
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;

            // Same flow as the plain list; only the fragment that the reply and the spinner target
            // differs.
            case "ACTION_GET_PARTICIPANT_SELECT_LIST":
                if (isRefresh) {
                    showSwipeRefresh(true);
                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        boolean result = doGetList(task, params);
                        if (result) {
                            showSwipeRefresh(true);
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;

            case "ACTION_BLOCK_UNBLOCK":
                // No caching, flag or spinner here: the request is sent every time, and the reply
                // only raises a toast.
                callMashup(task, params);
                break;
        }


        // The result is false for every action, even when a call was sent, so callers cannot use
        // it to tell whether anything happened.
        return false;
    }

    /**
     * Returns callMashup's result, which executeTask treats as "request sent" when deciding
     * whether to mark the key in progress.
     */
    private boolean doGetList(String task, HashMap<String, Object> params) {
        return callMashup(task, params);
    }

    @Override
    public void mashupFinishedWithResponse(Object obj) throws MelralorException {
        super.mashupFinishedWithResponse(obj);

        switch (action) {
            case "ACTION_GET_PARTICIPANT_LIST":
            case "ACTION_GET_PARTICIPANT_SELECT_LIST":
                if (response != null) {
                    JSONObject participantListResponse = null;
                    try {
                        participantListResponse = response.getJSONObject("participantListResponse");
                        // Stays "ERR" when there is no response object, which falls through to the
                        // default toast.
                        String status = "ERR";
                        JSONArray participantList = null;
                        if (participantListResponse != null) {
                            status = participantListResponse.getString("status");
                            if (participantListResponse.has("participantList")) {
                                participantList = participantListResponse.getJSONArray("participantList");
                            }
                        }

                        switch (status) {
                            case "OK":
                                // A missing "participantList" leaves the array null, which
                                // getListParticipant turns into an empty list, so an OK reply with
                                // no list clears the screen.
                                List<ParticipantVO> participants = getListParticipant(participantList);
                                // The list is cached before any screen is touched, so it is stored
                                // even when no matching fragment is visible.
                                persistData(participants);
                                if ("ACTION_GET_PARTICIPANT_LIST".equals(action)) {
                                    if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible){
                                        ParticipantListFragment.mAdapter.clear();
                                        for (ParticipantVO participant : participants){
                                           ParticipantListFragment.mAdapter.add(participant);
                                        }
                                        ParticipantListFragment.mAdapter.notifyDataSetChanged();
                                    }

                                } else {

                                    if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible) {
                                        ParticipantSelectListFragment.mAdapter.clear();
                                        // A refreshed list starts with nothing chosen.
                                        ParticipantSelectListFragment.mAdapter.getItemSelected().clear();
                                        ParticipantSelectListFragment.mAdapter.getItemChecked().clear();
                                        for (ParticipantVO participant : participants){
                                            ParticipantSelectListFragment.mAdapter.add(participant);
                                        }
                                        ParticipantSelectListFragment.mAdapter.notifyDataSetChanged();
                                        // The action menu shows only with at least one
                                        // participant; for example, an OK reply with zero entries
                                        // gives showMenu false.
                                        boolean showMenu = true;
                                        if (participants.size()<=0){
                                            showMenu = false;
                                        }

                                        ParticipantSelectListFragment.showItemMenu(showMenu);

                                    }
                                }
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(participantListResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(this.getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // These steps run after a list reply even when the response is null, the status is
                // NOK or the JSON parse failed, so the spinner stops and the in-progress flag is
                // cleared.
                showSwipeRefresh(false);
                ParticipantModel.getInstance().setLastRefresh(key, false);
                // Persists again so the cleared in-progress flag is saved as well, then refreshes
                // the last-update label on the visible screen.
                ParticipantModel.getInstance().persistData();
                updateLastUpdate();
                break;

            case "ACTION_BLOCK_UNBLOCK":
                if (response != null) {
                    try {
                        JSONObject messagingBlockUnblockRecipientResponse = response.getJSONObject("messagingBlockUnblockRecipientResponse");
                        if (messagingBlockUnblockRecipientResponse != null) {
                            String status = messagingBlockUnblockRecipientResponse.getString("status");
                            switch (status) {
                                case "OK":
                                    // On success the server text is read from "msg", and on
                                    // failure from "message"; either one falls back to the default
                                    // error string.
                                    showToast(JsonParser.getString(messagingBlockUnblockRecipientResponse, "msg", getContext().getString(R.string.defaultError)));
                                    break;
                                case "NOK":
                                    showToast(JsonParser.getString(messagingBlockUnblockRecipientResponse, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                default:
                                    showToast(this.getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        // a malformed response is ignored
                    }
                }
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object obj) throws MelralorException {
        super.mashupFinishedWithError(obj);
        // Clearing the flag here matters: if it stayed set, executeTask would keep taking the
        // in-progress branch and never send another list request for this key.
        showSwipeRefresh(false);
        ParticipantModel.getInstance().setLastRefresh(key, false);
    }

    @Override
    public void mashupNetworkError(Object networkError) throws MelralorException {
        super.mashupNetworkError(networkError);
        // Same reset as for a server error, so a dropped connection does not leave the key stuck
        // in progress.
        showSwipeRefresh(false);
        ParticipantModel.getInstance().setLastRefresh(key, false);
    }

    /**
     * Builds one ParticipantVO per array element, with fixed defaults for missing fields, such as
     * "-" for email, last seen and profile and "-1" for deltaSeconds. Checked starts false for
     * each entry. A null or empty array gives an empty list.
     */
    private List<ParticipantVO> getListParticipant(JSONArray array) {

        List<ParticipantVO> participants = new ArrayList();
        SharedPreferences preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                ParticipantVO participant = new ParticipantVO();
                JSONObject item = null;
                try {
                    item = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String userId = JsonParser.getString(item, "userIdBB", "");

                // the signed-in user is marked with id -1
                if (preferences.getString("userIdBB","").equals(userId)) {
                    userId = "-1";
                }

                participant.setId(userId);
                participant.setName(JsonParser.getString(item, "name", ""));
                participant.setUsername(JsonParser.getString(item, "userName", ""));
                participant.setEmail(JsonParser.getString(item, "emailID", "-"));
                participant.setFullImage(JsonParser.getString(item, "image", ""));
                participant.setIconImage(JsonParser.getString(item, "imageIconURL", ""));
                participant.setLastSeen(JsonParser.getString(item, "lastConnection", "-"));
                participant.setProfileName(JsonParser.getString(item, "profile", "-"));
                participant.setDeltaSeconds(JsonParser.getString(item, "deltaSeconds", "-1"));
                // rosterData is pulled from the item's text form and stored on the participant as
                // a JSON string.
                JSONObject rosterData = JsonParser.getJSONObject(item.toString(), "rosterData");
                participant.setRosterData(rosterData.toString());
                participant.setStatusIcon(JsonParser.getString(item, "type", ""));
                // The "image" field feeds both the full image and the image URL.
                participant.setImageUrl(JsonParser.getString(item, "image", ""));
                participant.setBlocked(JsonParser.getBoolean(item, "isBlocked", false));
                participant.setChecked(false);
                participants.add(participant);
            }
        }
        // The empty-list label of the matching visible fragment is set from the parsed count here,
        // before the caller refills the adapter.
        updateVisibilityList(participants.size());
        return participants;
    }

    /**
     * Like updateVisibilityList and showSwipeRefresh, this acts only on the fragment tied to the
     * current list action, and only when that fragment is visible and shows this task's key. For
     * ACTION_BLOCK_UNBLOCK it does nothing.
     */
    private void updateLastUpdate() {

        if ("ACTION_GET_PARTICIPANT_LIST".equals(action)){
            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible) {
                Date lastUpdate = ParticipantModel.getInstance().getLastUpdate(key);
                FragmentMelralor.updateLastUpdate(lastUpdate, ParticipantListFragment.activity);
            }
        } else if ("ACTION_GET_PARTICIPANT_SELECT_LIST".equals(action)){
            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible) {
                Date lastUpdate = ParticipantModel.getInstance().getLastUpdate(key);
                FragmentMelralor.updateLastUpdate(lastUpdate, ParticipantSelectListFragment.activity);
            }
        }

    }

    private void updateVisibilityList(int size) {

        if ("ACTION_GET_PARTICIPANT_LIST".equals(action)){
            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(ParticipantListFragment.mEmptyList, size);
            }
        } else if ("ACTION_GET_PARTICIPANT_SELECT_LIST".equals(action)){
            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(ParticipantSelectListFragment.mEmptyList, size);
            }
        }

    }

    private void showSwipeRefresh(boolean show) {

        if ("ACTION_GET_PARTICIPANT_LIST".equals(action)){
            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible) {
                // The swipe layout is null-checked before use; a null layout just skips the
                // spinner change.
                if (ParticipantListFragment.mSwipeRefreshLayout!=null){
                    ParticipantListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }
        } else if ("ACTION_GET_PARTICIPANT_SELECT_LIST".equals(action)){
            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible) {
                if (ParticipantSelectListFragment.mSwipeRefreshLayout!=null){
                    ParticipantSelectListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }
        }
    }

    /**
     * Stores the list under this key and then writes the whole model out.
     */
    private void persistData(List<ParticipantVO> participants) {
        ParticipantModel.getInstance().setParticipantList(key, participants);
        ParticipantModel.getInstance().persistData();
    }

    /**
     * Sets or clears the in-progress flag that executeTask checks for this key.
     */
    private void updateIsRefresh(boolean refresh) {
        ParticipantModel.getInstance().setLastRefresh(key, refresh);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setItemChecked(HashMap<String, Object> itemChecked) {
        this.itemChecked = itemChecked;
    }

    /**
     * Adds the session token and the raw user data from shared preferences to the inherited
     * parameters. Both come from the stored "userData" JSON. If that entry is missing, its
     * fallback text is not valid JSON, the parse throws and neither value is added.
     */
    @Override
    public HashMap<String, Object> getParams() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> mashupParams = getParameters();
        try {
            JSONObject userDataJson = new JSONObject(sharedPreferences.getString("userData", "userData"));
            mashupParams.put("token", userDataJson.getString("token"));
            mashupParams.put("userData", sharedPreferences.getString("userData", "userData"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mashupParams;
    }
}
