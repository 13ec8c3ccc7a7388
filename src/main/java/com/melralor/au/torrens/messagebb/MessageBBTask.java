/*
 * Runs the message board's network calls (inbox list, sent list, conversation detail, reply, new
 * message, mark as read), chosen by an action name passed to executeTask. Fetches are skipped or
 * started based on the MessageBBModel singleton's per-key "refresh in progress" flag and
 * last-update time; list responses are parsed into MessageBBVO objects, stored in that model and
 * pushed into the static adapters and swipe layouts of the list fragments. The three overridden
 * callbacks read the action stored by executeTask to pick their branch. Callers must set the key,
 * forceRefresh, fragment and context before executeTask, because executeTask, the callbacks and
 * the progress dialog helpers read them.
 */
package com.melralor.au.torrens.messagebb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.home.DashboardStudentFragment;
import com.melralor.au.torrens.messagebb.model.MessageBBDetailVO;
import com.melralor.au.torrens.messagebb.model.MessageBBModel;
import com.melralor.au.torrens.messagebb.model.MessageBBVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBBTask extends MelralorTask {

    /**
     * Action names matched in executeTask and in every callback; any other action string makes
     * executeTask return false and the callbacks do nothing.
     */
    private static final String ACTION_GET_MESSAGE_LIST = "getMessageList";
    private static final String ACTION_GET_MESSAGE_LIST_SENT = "getMessageListSent";
    private static final String ACTION_GET_MESSAGE_DETAIL_LIST = "getMessageDetailList";
    private static final String ACTION_REPLY_MESSAGE = "replyMessage";
    private static final String ACTION_NEW_MESSAGE = "newMessage";
    private static final String ACTION_MARK_READ_MESSAGE = "markReadMessage";

    /**
     * Set at the start of each executeTask and read later by the callbacks, so one instance tracks
     * only its most recent action.
     */
    private String action;
    /**
     * Selects which cached list in MessageBBModel is read and written (a list key, or a per-user
     * key for the detail action); it is also compared with the fragments' static keys before their
     * views are touched.
     */
    private String key;
    /**
     * Preferred over the base context by getContext; showProgressBar reads this field directly and
     * casts it to Activity.
     */
    private Context context;
    private Fragment fragment;
    private MessageBBDetailFragment messageDetailFragmet;
    /**
     * Static, so every task instance shares it; a successful new message finishes this fragment's
     * activity when it is set.
     */
    public static Fragment fragmentCareer;
    /**
     * Decides whether a fetch runs even when the cached data is fresh, and also whether fetch
     * errors are shown.
     */
    private boolean forceRefresh;

    public MessageBBTask(Context context) {
        super(context);
    }

    /**
     * Returns true only when a reply, new-message or mark-read call was started; the three fetch
     * actions always return false, even after starting a call.
     */
    @Override
    public boolean executeTask(String action, String zubronMashup, HashMap<String, Object> values) {
        setAction(action);
        // showError is inherited; background fetches stay quiet unless forced, while reply and new
        // message switch it on below.
        showError = forceRefresh;
        switch (action) {
            case ACTION_GET_MESSAGE_LIST:
                // Three-way choice: if the model says a fetch for this key is already running,
                // only show the spinner and start no second call; if the data is stale or forced,
                // call the service; otherwise just recount unread messages from the cached list.
                Date lastUpdateMessageBBListFragment = MessageBBModel.getInstance().getLastUpdate(key);
                if (MessageBBModel.getInstance().getLastRefresh(key))
                    showSwipeRefresh(true);
                else if (isTimeToRefresh(lastUpdateMessageBBListFragment) || forceRefresh) {
                    // On a started call the spinner shows and the in-progress flag is stored per
                    // key, so another executeTask for the same key before the callback only shows
                    // the spinner; the callbacks clear the flag.
                    if (callMashup(zubronMashup, values)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        // The call did not start, so the spinner stops and the unread badge is
                        // recomputed from cached data.
                        showSwipeRefresh(false);
                        setMessageCount();
                    }
                }else {
                    setMessageCount();
                }
                break;
            // Same decision as the inbox list, but no unread count is recomputed on any path.
            case ACTION_GET_MESSAGE_LIST_SENT:
                Date lastUpdateMessageBBListSentFragment = MessageBBModel.getInstance().getLastUpdate(key);
                if (MessageBBModel.getInstance().getLastRefresh(key))
                    showSwipeRefresh(true);
                else if (isTimeToRefresh(lastUpdateMessageBBListSentFragment) || forceRefresh) {
                    if (callMashup(zubronMashup, values)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else
                        showSwipeRefresh(false);
                }
                break;
            case ACTION_GET_MESSAGE_DETAIL_LIST:
                // The detail action keeps its own per-user timestamp and in-progress flag,
                // separate from the list ones.
                Date lastUpdateMessageBBDetailFragment = MessageBBModel.getInstance().getLastUpdateByUser(key);
                if (MessageBBModel.getInstance().getLastRefreshByUser(key))
                    showSwipeRefresh(true);
                else if (isTimeToRefresh(lastUpdateMessageBBDetailFragment) || forceRefresh) {
                    if (callMashup(zubronMashup, values)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else
                        showSwipeRefresh(false);
                }
                break;
            case ACTION_REPLY_MESSAGE:
                showError = true;
                // The progress dialog opens only when the call actually started, so a refused call
                // leaves no dialog open.
                if (callMashup(zubronMashup, values)) {
                    showProgressBar();
                    return true;
                }
                break;
            case ACTION_NEW_MESSAGE:
                showError = true;
                if (callMashup(zubronMashup, values)) {
                    showProgressBar();
                    return true;
                }
                break;
            case ACTION_MARK_READ_MESSAGE:
                // Mark as read shows no progress UI; the caller gets callMashup's result directly.
                return callMashup(zubronMashup, values);
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        // The super call runs first; the branches below read the inherited response field as a
        // JSONObject.
        super.mashupFinishedWithResponse(response);
        List<MessageBBVO> listMessageBB = null;

        switch (action) {
            case ACTION_GET_MESSAGE_LIST:
                String status = "ERR";
                JSONArray list = null;
                if (this.response != null) {
                    // A missing wrapper object or missing status makes org.json throw; the catch
                    // only logs, and the cleanup after the try still runs.
                    try {
                        JSONObject jsonObject = this.response.getJSONObject("messageListResponse");
                        if (jsonObject != null) {
                            // The list is optional; with status OK and no list,
                            // getListMessage(null) yields an empty list and the empty-list view is
                            // shown.
                            if (jsonObject.has("list"))
                                list = jsonObject.getJSONArray("list");
                            status = jsonObject.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                listMessageBB = getListMessage(list);
                                // Rows are replaced in place only when the inbox fragment is
                                // visible and showing this key; otherwise the fragment is flagged
                                // to reload its adapter and a category update notification is
                                // sent.
                                if (MessageBBListFragment.keyInbox.equals(key) && MessageBBListFragment.isVisible) {
                                    MessageBBListFragment.mAdapter.clear();
                                    for (MessageBBVO messageBBVO : listMessageBB)
                                        MessageBBListFragment.mAdapter.add(messageBBVO);
                                    MessageBBListFragment.setVisibilityEmptyList(MessageBBListFragment.mEmptyList, listMessageBB.size());
                                } else {
                                    MessageBBListFragment.updateAdapter = true;
                                    NotificationCore.notifyUpdateCategories();
                                }
                                // The parsed list is stored under the key whatever the visibility,
                                // so a later screen reads it from the model.
                                persistDataMessageList(listMessageBB);
                                setMessageCount();
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs for every outcome that reached this branch, parse errors included: the
                // spinner stops, the in-progress flag is cleared and saved, and the visible
                // fragment's last-update label is refreshed.
                showSwipeRefresh(false);
                MessageBBModel.getInstance().setLastRefresh(key, false);
                MessageBBModel.getInstance().persistData();
                updateLastUpdate();
                break;
            case ACTION_GET_MESSAGE_LIST_SENT:
                String statusS = "ERR";
                JSONArray listS = null;
                if (this.response != null) {
                    try {
                        JSONObject jsonObjectS = this.response.getJSONObject("messageListResponse");
                        if (jsonObjectS != null) {
                            if (jsonObjectS.has("list"))
                                listS = jsonObjectS.getJSONArray("list");
                            statusS = jsonObjectS.getString("status");
                        }
                        switch (statusS) {
                            case "OK":
                                listMessageBB = getListMessage(listS);
                                // Same handling as the inbox, using the sent fragment's statics,
                                // without the category notification or unread recount.
                                if (MessageBBListSentFragment.keySent.equals(key) && MessageBBListSentFragment.isVisible) {
                                    MessageBBListSentFragment.mAdapter.clear();
                                    for (MessageBBVO messageBBVO : listMessageBB)
                                        MessageBBListSentFragment.mAdapter.add(messageBBVO);
                                    MessageBBListSentFragment.setVisibilityEmptyList(MessageBBListSentFragment.mEmptyList, listMessageBB.size());
                                } else {
                                    MessageBBListSentFragment.updateAdapter = true;
                                }
                                persistDataMessageList(listMessageBB);
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(jsonObjectS, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showSwipeRefresh(false);
                MessageBBModel.getInstance().setLastRefresh(key, false);
                MessageBBModel.getInstance().persistData();
                updateLastUpdate();
                break;
            case ACTION_GET_MESSAGE_DETAIL_LIST:
                break;
            case ACTION_REPLY_MESSAGE:
                // A reply result only dismisses the detail fragment's progress dialog.
                hideProgressBar();
                JSONObject jsonObjectR = this.response;
                break;
            case ACTION_MARK_READ_MESSAGE:
                // A missing wrapper or status throws and is only logged, leaving the status
                // unchecked.
                String statusMR = "ERR";
                if (this.response != null) {
                    try {
                        JSONObject jsonObjectMR = this.response.getJSONObject("messageMarkReadResponse");
                        if (jsonObjectMR != null)
                            statusMR = jsonObjectMR.getString("status");
                        switch (statusMR) {
                            case "OK":
                                break;
                            // NOK means the server did not record the read, so the message is set
                            // back to unread in the model; fragment must be a
                            // MessageBBListFragment here or the cast fails.
                            case "NOK":
                                ((MessageBBListFragment) fragment).setMessageReadOnModel("false");
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ACTION_NEW_MESSAGE:
                // The dialog is dismissed before parsing, so it closes even when the response
                // cannot be read.
                hideProgressBar();
                String statusNM = "ERR";
                if (this.response != null) {
                    try {
                        JSONObject jsonObjectNM;
                        // The result may come wrapped in either messageListResponse or
                        // newMessageResponse; the first one present wins.
                        if (this.response.has("messageListResponse"))
                            jsonObjectNM = this.response.getJSONObject("messageListResponse");
                        else
                            jsonObjectNM = this.response.getJSONObject("newMessageResponse");
                        if (jsonObjectNM != null)
                            statusNM = jsonObjectNM.getString("status");
                        switch (statusNM) {
                            case "OK":
                                // On success notifications are re-synced through the fragment's
                                // context, so fragment must be set and still attached.
                                NotificationCore.syncNotifications(true, this.getFragment().getContext());
                                if (MessageBBReplyFragment.isVisible) {
                                    // executePendingTransactions makes the pop happen now instead
                                    // of later, so the detail screen is back before backFromReply
                                    // runs.
                                    FragmentManager fm = this.getFragment().getActivity().getSupportFragmentManager();
                                    fm.popBackStack();
                                    fm.executePendingTransactions();
                                    MessageBBDetailFragment.backFromReply();
                                } else {
                                    // When sending from outside the reply screen, the career
                                    // activity is finished if set and both static forceRefresh
                                    // flags are raised so the list screens fetch again instead of
                                    // showing cached data.
                                    if (fragmentCareer != null)
                                        fragmentCareer.getActivity().finish();
                                    MessageBBActivity.forceRefresh = true;
                                    MessageBBListFragment.forceRefresh = true;
                                    Intent returnIntent = new Intent();
                                    // The starting activity receives result code 200 with an empty
                                    // intent, then this fragment's activity closes.
                                    this.getFragment().getActivity().setResult(200, returnIntent);
                                    this.getFragment().getActivity().finish();
                                }
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(jsonObjectNM, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        // List and detail actions get the same cleanup as a successful response (spinner off,
        // in-progress flag cleared and saved) but no last-update label change; reply and new
        // message only close their dialog; mark read does nothing more.
        super.mashupFinishedWithError(error);
        if (ACTION_GET_MESSAGE_LIST.equals(getAction())) {
            showSwipeRefresh(false);
            MessageBBModel.getInstance().setLastRefresh(key, false);
            MessageBBModel.getInstance().persistData();
        } else if (ACTION_GET_MESSAGE_LIST_SENT.equals(getAction())) {
            showSwipeRefresh(false);
            MessageBBModel.getInstance().setLastRefresh(key, false);
            MessageBBModel.getInstance().persistData();
        } else if (ACTION_GET_MESSAGE_DETAIL_LIST.equals(getAction())) {
            showSwipeRefresh(false);
            MessageBBModel.getInstance().setLastRefreshByUser(key, false);
            MessageBBModel.getInstance().persistData();
        } else if (ACTION_REPLY_MESSAGE.equals(getAction())) {
            hideProgressBar();
        } else if (ACTION_NEW_MESSAGE.equals(getAction()) && MessageBBReplyFragment.isVisible) {
            hideProgressBar();
        } else if (ACTION_NEW_MESSAGE.equals(getAction())) {
            hideProgressBar();
        }
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        // Mirrors mashupFinishedWithError branch for branch, so a lost connection also clears the
        // in-progress flag and a later executeTask can fetch again.
        super.mashupNetworkError(error);
        if (ACTION_GET_MESSAGE_LIST.equals(getAction())) {
            showSwipeRefresh(false);
            MessageBBModel.getInstance().setLastRefresh(key, false);
            MessageBBModel.getInstance().persistData();
        } else if (ACTION_GET_MESSAGE_LIST_SENT.equals(getAction())) {
            showSwipeRefresh(false);
            MessageBBModel.getInstance().setLastRefresh(key, false);
            MessageBBModel.getInstance().persistData();
        } else if (ACTION_GET_MESSAGE_DETAIL_LIST.equals(getAction())) {
            showSwipeRefresh(false);
            MessageBBModel.getInstance().setLastRefreshByUser(key, false);
            MessageBBModel.getInstance().persistData();
        } else if (ACTION_REPLY_MESSAGE.equals(getAction())) {
            hideProgressBar();
        } else if (ACTION_NEW_MESSAGE.equals(getAction()) && MessageBBReplyFragment.isVisible) {
            hideProgressBar();
        } else if (ACTION_NEW_MESSAGE.equals(getAction())) {
            hideProgressBar();
        }
    }

    /**
     * Returns a new list, empty rather than null when the array is null or empty. Missing fields
     * default to "-" for desc and senderName and to an empty string for the rest; hasBeenRead
     * stays a string that setMessageCount compares with "false".
     */
    private List<MessageBBVO> getListMessage(JSONArray list) {
        List<MessageBBVO> listMessage = new ArrayList<MessageBBVO>();
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                MessageBBVO messageBBVO = new MessageBBVO();
                JSONObject jsonObject = null;
                try {
                    // An element that is not an object is logged and jsonObject stays null for the
                    // field reads below.
                    jsonObject = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageBBVO.setDesc(JsonParser.getString(jsonObject, "desc", "-"));
                messageBBVO.setDateTime(JsonParser.getString(jsonObject, "dateTime", ""));
                messageBBVO.setDateTimeShow(JsonParser.getString(jsonObject, "dateTimeShow", ""));
                messageBBVO.setHasBeenRead(JsonParser.getString(jsonObject, "hasBeenRead", ""));
                messageBBVO.setHasAttachement(JsonParser.getString(jsonObject, "hasAttachement", ""));
                messageBBVO.setAttachedURL(JsonParser.getString(jsonObject, "attachedURL", ""));
                messageBBVO.setRecepients(JsonParser.getString(jsonObject, "recepients", ""));
                messageBBVO.setAttachedFileName(JsonParser.getString(jsonObject, "attachedFileName", ""));
                messageBBVO.setCourseCode(JsonParser.getString(jsonObject, "courseCode", ""));
                messageBBVO.setId(JsonParser.getString(jsonObject, "id", ""));
                messageBBVO.setSender(JsonParser.getString(jsonObject, "sender", ""));
                messageBBVO.setContent(JsonParser.getString(jsonObject, "content", ""));
                messageBBVO.setAttachedLink(JsonParser.getString(jsonObject, "attachedLink", ""));
                messageBBVO.setSenderName(JsonParser.getString(jsonObject, "senderName", "-"));
                messageBBVO.setCourseName(JsonParser.getString(jsonObject, "courseName", ""));
                messageBBVO.setUsersToNotifyString(JsonParser.getString(jsonObject, "usersToNotifyString", ""));
                MessageBBModel.getInstance().getMessageListByUser(messageBBVO.getId());
                listMessage.add(messageBBVO);
            }
        }
        return listMessage;
    }

    /**
     * Builds conversation rows and updates the detail empty-list view with the row count; a null
     * array yields an empty list and shows the empty view.
     */
    private List<MessageBBDetailVO> getListMessageByUser(JSONArray list) {
        List<MessageBBDetailVO> listMessageByUser = new ArrayList<MessageBBDetailVO>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                MessageBBDetailVO messageBBVO = new MessageBBDetailVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageBBVO.setMessageDisplay(JsonParser.getString(jsonObject, "messageDisplayBreak", ""));
                messageBBVO.setMessageDate(JsonParser.getString(jsonObject, "message_date", ""));
                messageBBVO.setMessageToCompare(JsonParser.getString(jsonObject, "message_text", ""));
                // Only the exact value "partnerCell" gives LEFT; anything else, including a
                // missing cell_id read as an empty string, gives RIGHT.
                String cellId = JsonParser.getString(jsonObject, "cell_id", "");
                if (cellId.equals("partnerCell"))
                    messageBBVO.setType(MessageBBDetailVO.TYPE.LEFT);
                else
                    messageBBVO.setType(MessageBBDetailVO.TYPE.RIGHT);
                listMessageByUser.add(messageBBVO);
            }
        }
        updateVisibilityList(listMessageByUser.size());
        return listMessageByUser;
    }

    /**
     * Refreshes the "last update" label from the model's timestamp, but only when the fragment for
     * this action is visible and showing the same key.
     */
    private void updateLastUpdate() {
        if (ACTION_GET_MESSAGE_LIST.equals(getAction())) {
            if (MessageBBListFragment.keyInbox.equals(key) && MessageBBListFragment.isVisible)
                FragmentMelralor.updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(key), MessageBBListFragment.mActivity);
        } else if (ACTION_GET_MESSAGE_LIST_SENT.equals(getAction())) {
            if (MessageBBListSentFragment.keySent.equals(key) && MessageBBListSentFragment.isVisible)
                FragmentMelralor.updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(key), MessageBBListSentFragment.mActivity);
        } else if (ACTION_GET_MESSAGE_DETAIL_LIST.equals(getAction())) {
            if (MessageBBDetailFragment.key.equals(key) && MessageBBDetailFragment.isVisible) {
            }
        }
    }

    /**
     * Shows or hides the detail empty view only when the detail fragment is visible and showing
     * this key.
     */
    private void updateVisibilityList(int size) {
        if (ACTION_GET_MESSAGE_DETAIL_LIST.equals(getAction())) {
            if (MessageBBDetailFragment.key.equals(key) && MessageBBDetailFragment.isVisible)
                FragmentMelralor.setVisibilityEmptyList(MessageBBDetailFragment.mEmptyList, size);
        }
    }

    /**
     * Inbox and sent share the model's setLastRefresh map keyed by key, while detail uses the
     * per-user map; other actions leave the flags alone.
     */
    private void updateIsRefresh(boolean refresh) {
        if (ACTION_GET_MESSAGE_LIST.equals(getAction()))
            MessageBBModel.getInstance().setLastRefresh(getKey(), refresh);
        else if (ACTION_GET_MESSAGE_LIST_SENT.equals(getAction()))
            MessageBBModel.getInstance().setLastRefresh(getKey(), refresh);
        else if (ACTION_GET_MESSAGE_DETAIL_LIST.equals(getAction()))
            MessageBBModel.getInstance().setLastRefreshByUser(getKey(), refresh);
    }

    /**
     * For the list actions, a visible fragment is toggled only if it shows this key, while a
     * hidden one is toggled whatever its key, whenever its layout reference is still set. Example:
     * inbox visible with keyInbox "A" and this task's key "B" leaves the spinner alone; the same
     * task with the inbox hidden still stops it. The detail fragment needs both a matching key and
     * visibility.
     */
    private void showSwipeRefresh(boolean show) {
        if (ACTION_GET_MESSAGE_LIST.equals(getAction())) {
            if (MessageBBListFragment.isVisible) {
                if (MessageBBListFragment.keyInbox.equals(key) && MessageBBListFragment.mSwipeRefreshLayout != null)
                    MessageBBListFragment.mSwipeRefreshLayout.setRefreshing(show);
            } else {
                if (MessageBBListFragment.mSwipeRefreshLayout != null)
                    MessageBBListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        } else if (ACTION_GET_MESSAGE_DETAIL_LIST.equals(getAction())) {
            if (MessageBBDetailFragment.key.equals(key) && MessageBBDetailFragment.isVisible) {
                if (MessageBBDetailFragment.mSwipeRefreshLayout != null)
                    MessageBBDetailFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        } else if (ACTION_GET_MESSAGE_LIST_SENT.equals(getAction())) {
            if (MessageBBListSentFragment.isVisible) {
                if (MessageBBListSentFragment.keySent.equals(key) && MessageBBListSentFragment.mSwipeRefreshLayout != null)
                    MessageBBListSentFragment.mSwipeRefreshLayout.setRefreshing(show);
            } else {
                if (MessageBBListSentFragment.mSwipeRefreshLayout != null)
                    MessageBBListSentFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        }
    }

    /**
     * Replaces the cached list for this key, then saves the whole model.
     */
    private void persistDataMessageList(List<MessageBBVO> listMessageBB) {
        MessageBBModel.getInstance().setMessageList(getKey(), listMessageBB);
        MessageBBModel.getInstance().persistData();
    }

    /**
     * Same as persistDataMessageList but for one conversation's rows in the per-user map.
     */
    private void persistData(List<MessageBBDetailVO> listMessageBBByUser) {
        MessageBBModel.getInstance().setMessageListByUser(getKey(), listMessageBBByUser);
        MessageBBModel.getInstance().persistData();
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read in executeTask, so it has to be set before that call to have any effect.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * The dialog is chosen by action and by whether the reply fragment is visible; it is skipped
     * while the activity is finishing, since showing a dialog on a closing window can fail.
     */
    private void showProgressBar() {
        if (ACTION_REPLY_MESSAGE.equals(getAction())) {
            if (MessageBBDetailFragment.mProgressDialog != null && !((Activity) context).isFinishing()) {
                MessageBBDetailFragment.mProgressDialog.show();
            }
        } else if (ACTION_NEW_MESSAGE.equals(getAction()) && MessageBBReplyFragment.isVisible) {
            if (MessageBBReplyFragment.mProgressDialog != null && !((Activity) context).isFinishing())
                MessageBBReplyFragment.mProgressDialog.show();
        } else if (ACTION_NEW_MESSAGE.equals(getAction())) {
            if (MessageBBNewFragment.mProgressDialog != null && !((Activity) context).isFinishing())
                MessageBBNewFragment.mProgressDialog.show();
        }
    }

    /**
     * The reply branch and the visible-reply branch dismiss without a null check, so those dialogs
     * must exist when those actions end; only the new-message dialog is checked.
     */
    private void hideProgressBar() {
        if (ACTION_REPLY_MESSAGE.equals(getAction())) {
            MessageBBDetailFragment.mProgressDialog.dismiss();
        } else if (ACTION_NEW_MESSAGE.equals(getAction()) && MessageBBReplyFragment.isVisible) {
            MessageBBReplyFragment.mProgressDialog.dismiss();
        } else if (ACTION_NEW_MESSAGE.equals(getAction())) {
            if (MessageBBNewFragment.mProgressDialog != null)
                MessageBBNewFragment.mProgressDialog.dismiss();
        }
    }

    @Override
    public Context getContext() {
        return context != null ? context : super.getContext();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public MessageBBDetailFragment getMessageDetailFragmet() {
        return messageDetailFragmet;
    }

    public void setMessageDetailFragmet(MessageBBDetailFragment messageDetailFragmet) {
        this.messageDetailFragmet = messageDetailFragmet;
    }

    public Fragment getFragmentCareer() {
        return fragmentCareer;
    }

    /**
     * An instance setter that writes the static field, so the most recent value is shared by every
     * task.
     */
    public void setFragmentCareer(Fragment fragmentCareer) {
        MessageBBTask.fragmentCareer = fragmentCareer;
    }

    /**
     * Only acts when fragment is the student dashboard. It counts cached messages for this key
     * whose hasBeenRead is "false" in any case: values "false", "true", "FALSE" give 2, so the
     * badge becomes visible with text "2". A count of 0 hides the badge but still saves and sets
     * the text.
     */
    public void setMessageCount(){
        int counter=0;
        List<MessageBBVO> messageCount=MessageBBModel.getInstance().getMessageList(key);
        if (fragment instanceof DashboardStudentFragment) {
            for (int i=0;i<messageCount.size();i++){
                if(messageCount.get(i).getHasBeenRead().equalsIgnoreCase("false")) {
                    counter=counter+1;
                }
            }
            if ( counter ==0)
                DashboardStudentFragment.mMessageCounter.setVisibility(View.INVISIBLE);
            else
                DashboardStudentFragment.mMessageCounter.setVisibility(View.VISIBLE);

            // Preferences named after the package in private mode (0); commit writes
            // synchronously, so the stored count is on disk before the badge text is set.
            SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("MESSAGE_UNREAD_COUNT", counter);
            editor.commit();

            DashboardStudentFragment.mMessageCounter.setText(String.valueOf(counter));

        }
    }
}
