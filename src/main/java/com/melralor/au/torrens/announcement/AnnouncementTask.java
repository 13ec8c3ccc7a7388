/*
 * Runs announcement requests through the inherited mashup call and applies the replies to the
 * announcement list screens and to AnnouncementModel. executeTask records the action, decides
 * whether to call, and marks the key as refreshing in the model. mashupFinishedWithResponse then
 * parses the reply for that same action, fills the matching list adapter or flags it for a later
 * reload, stores the list and clears the refreshing mark. The error callbacks stop the swipe
 * indicator and clear the mark for the list and course-create actions. Set the key and
 * forceRefresh before executeTask, which reads them at once; the reply handlers read the key, and
 * the fragment for a dashboard create.
 */
package com.melralor.au.torrens.announcement;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.announcement.model.AnnouncementModel;
import com.melralor.au.torrens.announcement.model.AnnouncementVO;
import com.melralor.au.torrens.utils.Action;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementTask extends MelralorTask {
    /**
     * Used only when a dashboard create succeeds while the new-announcement screen is visible, to
     * finish its activity, so it must be set for that action.
     */
    private Fragment fragment;
    /**
     * Model key of the list being loaded. It is compared with each list fragment's static key so
     * that only the screen showing this list is touched.
     */
    private String key;
    /**
     * Kept from executeTask so the reply and error callbacks handle the same action that was sent.
     */
    private String action;

    /**
     * Copied into the inherited showError flag in executeTask, so for list loads errors are shown
     * only on a forced refresh.
     */
    private boolean forceRefresh;

    public AnnouncementTask(Context context) {
        super(context);
    }

    /**
     * Always returns false; the outcome arrives through the callbacks. For the two list actions, a
     * key already marked refreshing only turns the spinner back on and sends nothing. Otherwise a
     * call is made when isTimeToRefresh reports the cached list as stale or forceRefresh is set,
     * and the key is marked refreshing only if the call returns true. For example, lastRefresh
     * false with forceRefresh true sends the call, and on true turns the spinner on and sets the
     * mark.
     */
    @Override
    public boolean executeTask(String action, String mashup, HashMap<String, Object> params) {
        this.action = action;
        this.showError = forceRefresh;
        Date lastUpdate = AnnouncementModel.getInstance().getLastUpdate(key);
        // Pending mark for this key. updateIsRefresh sets it, and the reply or an error clears it;
        // while it is set, repeat list requests are not sent.
        boolean lastRefresh = AnnouncementModel.getInstance().getLastRefresh(key);
        switch (action) {
            case "ACTION_GET_ANN_LIST":
                if (lastRefresh) {
                    showSwipeRefresh(true);
                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (doGetList(mashup, params)) {
                            showSwipeRefresh(true);
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            case "ACTION_GET_DASH_ANN_LIST":
                if (lastRefresh) {
                    showSwipeRefresh(true);
                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (doGetList(mashup, params)) {
                            showSwipeRefresh(true);
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            // Course create is sent on every call; key stays marked pending until the reply.
            case "ACTION_NEW_ANN_COURSE":
                if (doCreateAnn(mashup, params)) {
                    showSwipeRefresh(true);
                    updateIsRefresh(true);
                } else {
                    showSwipeRefresh(false);
                }
                break;
            // The dashboard create shows nothing if the call returns false. On true, showError is
            // forced on so that a failed reply is reported whatever forceRefresh was.
            case "ACTION_NEW_ANN_DASH":
                if (doCreateAnn(mashup, params)) {
                    showError = true;
                    showProgressBar();
                }
                break;
            // Mark-read is sent every time and its reply is ignored.
            case "ACTION_MARK_READ":
                callMashup(mashup, params);
                break;
        }
        return false;
    }


    /**
     * Both wrappers only forward to callMashup; its boolean result decides whether executeTask
     * marks the key refreshing.
     */
    private boolean doGetList(String mashup, HashMap<String, Object> params) {
        return callMashup(mashup, params);
    }

    private boolean doCreateAnn(String mashup, HashMap<String, Object> params) {
        return callMashup(mashup, params);
    }


    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        if (response != null) {
            JSONObject list;
            JSONArray annList = null;
            String status = "ERR";
            switch (action) {
                case "ACTION_GET_ANN_LIST":
                    try {
                        list = response.getJSONObject("annListResponse");

                        if (list != null) {
                            try {
                                // A missing annList is tolerated: annList stays null, and an OK
                                // status then gives an empty list.
                                annList = list.getJSONArray("annList");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            status = list.getString("status");
                        }

                        // On OK the adapter is refilled directly only when the course list screen
                        // is visible and shows this key; otherwise updateAdapter tells that screen
                        // to reload later. The list is stored in the model either way.
                        switch (status) {
                            case "OK":
                                List<AnnouncementVO> listAnnouncement = getListAnnouncement(annList);
                                if (AnnouncementListFragment.key.equals(key) && AnnouncementListFragment.isVisible) {
                                    AnnouncementListFragment.mAdapter.clear();
                                    for (AnnouncementVO ann : listAnnouncement) {
                                        AnnouncementListFragment.mAdapter.add(ann);
                                    }
                                    AnnouncementListFragment.setVisibilityEmptyList(listAnnouncement.size());
                                } else {
                                    AnnouncementListFragment.updateAdapter = true;
                                }
                                persistData(listAnnouncement);
                                break;
                            case "NOK":
                                // For list loads a NOK message is shown as a toast, while the
                                // create actions use the alert dialog.
                                String message = list.getString("message");
                                showToast(message);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // These run after a JSON parse failure too, so the spinner stops and the
                    // pending mark is cleared whatever the reply held.
                    showSwipeRefresh(false);
                    AnnouncementModel.getInstance().setLastRefresh(key, false);
                    AnnouncementModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                // Same handling as the course list, aimed at the dashboard list fragment's static
                // state.
                case "ACTION_GET_DASH_ANN_LIST":
                    try {
                        list = response.getJSONObject("annListResponse");

                        if (list != null) {
                            try {
                                annList = list.getJSONArray("annList");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            status = list.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<AnnouncementVO> listAnnouncement = getListAnnouncement(annList);
                                if (AnnouncementDashListFragment.key.equals(key) && AnnouncementDashListFragment.isVisible) {
                                    AnnouncementDashListFragment.mAdapter.clear();
                                    for (AnnouncementVO ann : listAnnouncement) {
                                        AnnouncementDashListFragment.mAdapter.add(ann);
                                    }
                                    AnnouncementDashListFragment.setVisibilityEmptyList(listAnnouncement.size());
                                } else {
                                    AnnouncementDashListFragment.updateAdapter = true;
                                }
                                persistData(listAnnouncement);
                                break;
                            case "NOK":
                                String message = list.getString("message");
                                showToast(message);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    AnnouncementModel.getInstance().setLastRefresh(key, false);
                    AnnouncementModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                // A course create reply carries the refreshed list in annListResponse, so a
                // successful create updates the course list just as a load does. The status is
                // read before annList, so a NOK reply doesn't depend on the list being present.
                case "ACTION_NEW_ANN_COURSE":
                    hideProgressBar();
                    try {
                        list = response.getJSONObject("annListResponse");

                        if (list != null) {
                            status = list.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                try {
                                    annList = list.getJSONArray("annList");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                List<AnnouncementVO> listAnnouncement = getListAnnouncement(annList);
                                if (AnnouncementListFragment.key.equals(key) && AnnouncementListFragment.isVisible) {
                                    AnnouncementListFragment.mAdapter.clear();
                                    for (AnnouncementVO ann : listAnnouncement) {
                                        AnnouncementListFragment.mAdapter.add(ann);
                                    }
                                    AnnouncementListFragment.setVisibilityEmptyList(listAnnouncement.size());
                                } else {
                                    AnnouncementListFragment.updateAdapter = true;
                                }
                                persistData(listAnnouncement);
                                break;
                            case "NOK":
                                // Falls back to the default error text when the reply has no
                                // message.
                                String message = JsonParser.getString(list, "message",
                                        getContext().getString(R.string.defaultError));
                                showAlert(message);
                                break;
                            default:
                                showAlert(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    AnnouncementModel.getInstance().setLastRefresh(key, false);
                    AnnouncementModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                // A dashboard create reply uses annResponse and carries no list, so nothing is
                // stored in the model.
                case "ACTION_NEW_ANN_DASH":
                    hideProgressBar();
                    try {
                        JSONObject resp = response.getJSONObject("annResponse");

                        if (resp != null) {
                            status = resp.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // On OK, notifications are synced and the course list is told to
                                // refresh on its next showing. If the new-announcement screen is
                                // still visible, its activity closes with result 200; otherwise
                                // "DASH" is left in isCreated for that screen's onResume to finish
                                // the close.
                                NotificationCore.syncNotifications(true, getContext());
                                AnnouncementListFragment.forceToRefresh = true;

                                if (AnnouncementNewFragment.isVisible) {
                                    Intent intent = new Intent();
                                    fragment.getActivity().setResult(200, intent);
                                    fragment.getActivity().finish();
                                } else {
                                    AnnouncementNewFragment.isCreated = "DASH";
                                }
                                break;
                            case "NOK":
                                String message = resp.getString("message");
                                showAlert(message);
                                break;
                            default:
                                showAlert(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "ACTION_MARK_READ":
                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        if (!action.equals("ACTION_MARK_READ")) {
            super.mashupFinishedWithError(error);
        }
        showSwipeRefresh(false);
        // The pending flag is cleared for both list actions and for course create after an
        // error.
        if (("ACTION_" + Action.GET_ANN_LIST.name()).equals(action) || "ACTION_GET_DASH_ANN_LIST".equals(action) || "ACTION_NEW_ANN_COURSE".equals(action)) {
            AnnouncementModel.getInstance().setLastRefresh(key, false);
            AnnouncementModel.getInstance().persistData();
        }
        if (("ACTION_" + Action.NEW_ANN_DASH.name()).equals(action) || ("ACTION_" + Action.NEW_ANN_COURSE.name()).equals(action)) {
            hideProgressBar();
        }
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        showSwipeRefresh(false);
        if (("ACTION_" + Action.GET_ANN_LIST.name()).equals(action) || "ACTION_GET_DASH_ANN_LIST".equals(action) || "ACTION_NEW_ANN_COURSE".equals(action)) {
            AnnouncementModel.getInstance().setLastRefresh(key, false);
            AnnouncementModel.getInstance().persistData();
        }
        if (("ACTION_" + Action.NEW_ANN_DASH.name()).equals(action) || ("ACTION_" + Action.NEW_ANN_COURSE.name()).equals(action)) {
            hideProgressBar();
        }
    }

    /**
     * Maps each reply item to an AnnouncementVO, with "" for any missing field. A null or empty
     * array gives an empty list, so callers can always iterate the result. courseCodeDisplay fills
     * both the code and annCourseCodeDisplay.
     */
    private List<AnnouncementVO> getListAnnouncement(JSONArray JSONList) {
        List<AnnouncementVO> list = new ArrayList<>();
        if (JSONList != null && JSONList.length() > 0) {
            for (int i = 0; i < JSONList.length(); i++) {
                AnnouncementVO vo = new AnnouncementVO();
                JSONObject obj = null;
                try {
                    obj = JSONList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                vo.setCode(JsonParser.getString(obj, "courseCodeDisplay", ""));
                vo.setReference(JsonParser.getString(obj, "course_name", ""));
                vo.setSubreference(JsonParser.getString(obj, "discussion_id", ""));
                vo.setTitle(JsonParser.getString(obj, "discussion_title", ""));
                vo.setAnnCourseCodeDisplay(JsonParser.getString(obj, "courseCodeDisplay", ""));
                vo.setDate(JsonParser.getString(obj, "discussion_str_date", ""));
                vo.setDescription(JsonParser.getString(obj, "discussion_message", ""));
                vo.setDescriptionNoHtml(JsonParser.getString(obj, "discussion_noHtml", ""));
                vo.setPrincipalId(JsonParser.getString(obj, "principalId", ""));
                vo.setId(JsonParser.getString(obj, "id", ""));
                vo.setImgUrl(JsonParser.getString(obj, "imgUrl", ""));
                vo.setUrl(JsonParser.getString(obj, "url", ""));
                vo.setPrincipalName(JsonParser.getString(obj, "principalName", ""));
                vo.setSenderName(JsonParser.getString(obj, "senderName", ""));
                vo.setStatus(JsonParser.getString(obj, "status", ""));
                list.add(vo);
            }
        }
        return list;
    }

    /**
     * Maps items to the course-detail fields (type, discussion id, course name, message) in place
     * of the sender and principal fields used by getListAnnouncement.
     */
    private List<AnnouncementVO> getListAnnouncementCourse(JSONArray JSONList) {
        List<AnnouncementVO> list = new ArrayList<>();
        if (JSONList != null && JSONList.length() > 0) {
            for (int i = 0; i < JSONList.length(); i++) {
                AnnouncementVO vo = new AnnouncementVO();
                JSONObject obj = null;
                try {
                    obj = JSONList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                vo.setCode(JsonParser.getString(obj, "courseCodeDisplay", ""));
                vo.setTitle(JsonParser.getString(obj, "discussion_title", ""));
                vo.setDate(JsonParser.getString(obj, "discussion_str_date", ""));
                vo.setDiscussionId(JsonParser.getString(obj, "discussion_id", ""));
                vo.setType(JsonParser.getString(obj, "type", ""));
                vo.setCourseName(JsonParser.getString(obj, "course_name", ""));
                vo.setDiscussionMessage(JsonParser.getString(obj, "discussion_message", ""));
                list.add(vo);
            }
        }
        return list;
    }

    /**
     * Replaces the stored list for this key and saves the model straight away.
     */
    private void persistData(List<AnnouncementVO> list) {
        AnnouncementModel.getInstance().setAnnList(key, list);
        AnnouncementModel.getInstance().persistData();
    }

    private void updateLastUpdate() {
        // Only the visible fragment that shows this key refreshes its last-update text, and the
        // course list is checked first.
        if (AnnouncementListFragment.isVisible && AnnouncementListFragment.key.equals(key)) {
            AnnouncementListFragment.updateLastUpdate(getContext());
        } else if (AnnouncementDashListFragment.isVisible && AnnouncementDashListFragment.key.equals(key)) {
            AnnouncementDashListFragment.updateLastUpdate(getContext());
        }
    }

    private void updateIsRefresh(boolean isRefresh) {
        // Sets the pending mark that stops executeTask from sending another list request for this
        // key.
        AnnouncementModel.getInstance().setLastRefresh(key, isRefresh);
    }

    private void showSwipeRefresh(boolean isActive) {
        // The two fragments are checked separately. Nothing happens when neither is visible for
        // this key, or when its layout is null.
        if (AnnouncementListFragment.isVisible && AnnouncementListFragment.key.equals(key)) {
            if (AnnouncementListFragment.mSwipeRefreshLayout != null)
                AnnouncementListFragment.mSwipeRefreshLayout.setRefreshing(isActive);
        }
        if (AnnouncementDashListFragment.isVisible && AnnouncementDashListFragment.key.equals(key)) {
            if (AnnouncementDashListFragment.mSwipeRefreshLayout != null)
                AnnouncementDashListFragment.mSwipeRefreshLayout.setRefreshing(isActive);
        }
    }

    private void showProgressBar() {
        // Unlike showSwipeRefresh, these pick the fragment by the current action and don't check
        // isVisible.
        if (action == "ACTION_GET_DASH_ANN_LIST") {
            if (AnnouncementDashListFragment.key.equals(key)) {
                if (AnnouncementDashListFragment.mSwipeRefreshLayout != null)
                    AnnouncementDashListFragment.mSwipeRefreshLayout.setRefreshing(true);
            }
        } else if (action == "ACTION_GET_ANN_LIST") {
            if (AnnouncementListFragment.key.equals(key)) {
                if (AnnouncementListFragment.mSwipeRefreshLayout != null)
                    AnnouncementListFragment.mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    private void hideProgressBar() {
        if (action == "ACTION_GET_DASH_ANN_LIST") {
            if (AnnouncementDashListFragment.key.equals(key)) {
                if (AnnouncementDashListFragment.mSwipeRefreshLayout != null)
                    AnnouncementDashListFragment.mSwipeRefreshLayout.setRefreshing(false);
            }
        } else if (action == "ACTION_GET_ANN_LIST") {
            if (AnnouncementListFragment.key.equals(key)) {
                if (AnnouncementListFragment.mSwipeRefreshLayout != null)
                    AnnouncementListFragment.mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void showAlert(String message) {
        // Shows nothing while the new-announcement screen has not built its alert builder.
        if (AnnouncementNewFragment.alert != null) {
            AnnouncementNewFragment.alert.setMessage(message);
            AnnouncementNewFragment.alert.show();
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        // Read only in executeTask, so changing it after the call has no effect on that request.
        this.forceRefresh = forceRefresh;
    }

}
