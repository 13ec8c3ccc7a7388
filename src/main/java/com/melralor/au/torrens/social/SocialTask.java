/*
 * Fetches the social list for one key, caches it in SocialModel and, when SocialListFragment is
 * visible with the same key, refills its adapter. executeTask uses a per-key in-flight flag kept
 * in the model. If the flag is set it only shows the spinner; otherwise it calls the server when a
 * refresh is due or forced, and sets the flag once the call starts. The reply, error and
 * network-error callbacks all hide the spinner, clear the flag and persist the model, so a later
 * request can start. The key and forceRefresh must be set before executeTask.
 */
package com.melralor.au.torrens.social;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.GroupedListCreator;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.social.model.SocialModel;
import com.melralor.au.torrens.social.model.SocialVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialTask extends MelralorTask {
    private String action;
    private SocialListFragment socialListFragment;
    private boolean forceRefresh;
    private String key;

    public SocialTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String callingAction, String clientToCall, HashMap<String, Object> params) {
        this.action = callingAction;
        // Errors are shown only for refreshes forced by the user.
        this.showError = this.forceRefresh;
        this.forceToResponse = true;

        switch (callingAction) {
            case SocialConstants.ACTION_GET_SOCIAL_LIST:
                Date lastRefresh = SocialModel.getInstance().getLastUpdate(this.key);
                // The flag is set by updateIsRefresh when a call starts, so a second request for
                // the same key while one is pending starts no new call.
                if (SocialModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastRefresh) || this.forceRefresh) {
                    // If callMashup returns false, the spinner is hidden and the flag stays clear.
                    boolean isRefresh = callMashup(clientToCall, params);
                    if (isRefresh) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object object) throws MelralorException {
        super.mashupFinishedWithResponse(object);
        if (response != null) {
            switch (action) {
                case SocialConstants.ACTION_GET_SOCIAL_LIST:
                    try {
                        JSONObject jSocial = response.getJSONObject("socialResponse");

                        // Starts as "ERR", so when no status is read the reply goes to the generic
                        // error toast.
                        String status = "ERR";
                        JSONArray listSocial=null;
                        if (jSocial!=null){
                            // A missing "list" leaves listSocial null, which getListSocial turns
                            // into an empty list that is then cached.
                            if (jSocial.has("list")) listSocial = jSocial.getJSONArray("list");
                            status = jSocial.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                List<SocialVO> result = getListSocial(listSocial);
                                // The result is cached before any UI update, so it is kept even
                                // when the screen shows another key.
                                persistData(result);
                                List<SocialVO> list = GroupedListCreator.getGroupedList(result, SocialConstants.METHOD_TO_GROUP);
                                if (SocialListFragment.key.equals(key) && SocialListFragment.isVisible) {
                                    SocialListFragment.mAdapter.clear();
                                    for (SocialVO value : list)
                                        SocialListFragment.mAdapter.add(value);
                                    SocialListFragment.mAdapter.notifyDataSetChanged();
                                }
                                break;
                            case "NOK":
                                // A "NOK" reply shows the server's message, or the default error
                                // if it has none.
                                showToast(JsonParser.getString(jSocial, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This follows the try, so it runs for every status and after a JSONException.
                    // Clearing the flag lets the next executeTask start a call again.
                    showSwipeRefresh(false);
                    SocialModel.getInstance().setLastRefresh(key, false);
                    SocialModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object object) throws MelralorException {
        // Error paths do the same cleanup as a reply but leave the last-update label unchanged.
        super.mashupFinishedWithError(object);
        showSwipeRefresh(false);
        SocialModel.getInstance().setLastRefresh(key, false);
        SocialModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object object) throws MelralorException {
        super.mashupNetworkError(object);
        showSwipeRefresh(false);
        SocialModel.getInstance().setLastRefresh(key, false);
        SocialModel.getInstance().persistData();
    }

    /**
     * Each entry gets level TOTAL_GROUPED - 1, which is 1, so the adapter draws it as an item row.
     * The empty label gets the raw count before grouping: three entries give three objects and a
     * size of 3.
     */
    private List<SocialVO> getListSocial(JSONArray jSocial) {
        List<SocialVO> result = new ArrayList<>();

        if (jSocial != null && jSocial.length() > 0) {
            for (int i = 0; i < jSocial.length(); i++) {
                SocialVO social = new SocialVO();
                JSONObject jSocialUnit = null;
                try {
                    jSocialUnit = jSocial.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                social.setIcon(JsonParser.getString(jSocialUnit, "icon", ""));
                social.setName(JsonParser.getString(jSocialUnit, "name", ""));
                social.setCollege(JsonParser.getString(jSocialUnit, "college", ""));
                social.setUrl(JsonParser.getString(jSocialUnit, "url", ""));
                social.setAppUrl(JsonParser.getString(jSocialUnit, "appUrlAndroid", ""));
                social.setPackageNameApp(JsonParser.getString(jSocialUnit, "packageNameApp", ""));
                social.setLevel(SocialConstants.TOTAL_GROUPED - 1);
                result.add(social);
            }
        }
        updateVisibilityList(result.size());
        return result;
    }

    /**
     * Stores the list under this task's key, then saves the whole model.
     */
    private void persistData(List<SocialVO> result) {
        SocialModel.getInstance().setSocialList(key, result);
        SocialModel.getInstance().persistData();
    }

    private void updateLastUpdate() {
        if (SocialListFragment.key.equals(key) && SocialListFragment.isVisible)
            FragmentMelralor.updateLastUpdate(SocialModel.getInstance().getLastUpdate(key), SocialListFragment.activity);
    }

    private void updateVisibilityList(int size) {
        if (SocialListFragment.key.equals(key) && SocialListFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(SocialListFragment.mEmptyList, size);
    }

    private void updateIsRefresh(boolean isRefresh) {
        SocialModel.getInstance().setLastRefresh(key, isRefresh);
    }

    /**
     * Uses the fragment's static swipe layout, which is only set once
     * SocialListFragment.onCreateView has run.
     */
    private void showSwipeRefresh(boolean showSwipe) {
        SocialListFragment.mSwipeRefreshLayout.setRefreshing(showSwipe);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
