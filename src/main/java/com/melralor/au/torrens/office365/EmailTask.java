/*
 * Runs one Office 365 mail operation per instance and turns its reply into app state. executeTask
 * picks what to do from the action string: it sends the configured request builder with this
 * object as listener, queues it for later, or reports that the device is offline. Replies come
 * back through onResponse (HTTP status plus body), onError (transport failure) or the mashup
 * callbacks. Those parse the JSON into folder, email, contact or attachment value objects, store
 * them in the Office365Model singleton under key, persist them, and refresh any static fragment
 * state that is visible and shows the same key. Setters must run before executeTask, since every
 * callback reads the action, key, fragment and message fields stored on the instance.
 */
package com.melralor.au.torrens.office365;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.home.DashboardStudentFragment;
import com.melralor.au.torrens.messagebb.model.MessageBBModel;
import com.melralor.au.torrens.messagebb.model.MessageBBVO;
import com.melralor.au.torrens.office365.model.AttachmentVO;
import com.melralor.au.torrens.office365.model.ContactVO;
import com.melralor.au.torrens.office365.model.EmailVO;
import com.melralor.au.torrens.office365.model.FolderVO;
import com.melralor.au.torrens.office365.model.Office365Model;
import com.melralor.au.torrens.office365.network.Office365NetworkResponse;
import com.melralor.au.torrens.office365.network.Office365RequestManager;
import com.melralor.au.torrens.office365.network.PendingRequestManager;
import com.melralor.au.torrens.office365.network.RequestEnqueue;
import com.melralor.au.torrens.office365.oauth.AuthenticationManager;
import com.melralor.au.torrens.utils.Action;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback switches on the action field written by executeTask, so an instance carries one
 * action at a time; running a second action on the same instance changes how late replies to the
 * first are handled.
 */
public class EmailTask extends MelralorTask implements Office365NetworkResponse {
    /**
     * Only the token-url and student-email-url actions show and dismiss this dialog, and they call
     * it without a null check, so setmProgressDialog must run before either action.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Rebuilt and executed on every send; executeTask also reads its method, URL, content type and
     * body to queue an offline request, and onError rebuilds it for a single resend.
     */
    private Office365RequestManager.Builder request;
    /**
     * Model storage key for this request's data; it is also compared with each list fragment's
     * static key to decide whether the screen on display shows this data.
     */
    private String key;
    private FragmentMelralor fragment;
    /**
     * When true, message, attachment and contact fetches skip the refresh-interval check, and the
     * value is copied into showError; folder fetches still obey the interval.
     */
    private boolean forceRefresh;
    /**
     * Set through setNavigation and read only by DOWNLOAD_ATTACHMENT_FORWARD and ADD_ATTACHMENTS,
     * which move on to the reply screen or send only when it is true.
     */
    private boolean moveToNextScreen = false;
    /**
     * messageIdglobal is set by the three-argument setMessageid and used when forward attachments
     * are fetched or downloaded; messageIdglobalfwd is set by the one-argument overload and handed
     * to sendEmail after ADD_ATTACHMENTS.
     */
    private String messageIdglobal, messageIdglobalfwd;
    /**
     * Passed to loadReplyFragment; the create-draft cases pass 0 for reply, 1 for reply all and 2
     * for forward.
     */
    private int type;
    /**
     * Body content handed to the reply screen; each create-draft reply overwrites it with the
     * draft's body content.
     */
    private String content;
    public String action;
    /**
     * Given to the model together with the next-page link when messages or contacts are stored;
     * executeTaskEmail sets it from its reset argument.
     */
    private boolean loadingMore;
    /**
     * Id of the email whose read state or inline images this task handles; the model looks the
     * email up by key and this id.
     */
    private String emailId;
    private boolean hasAttachments;
    /**
     * Kept on the instance because the later DOWNLOAD_ATTACHMENT_FORWARD step reports its size to
     * EmailReplyFragment.countAttachments.
     */
    private List<AttachmentVO> attachmentslList2 = new ArrayList<>();
    /**
     * Set only for the compose, send and download group, so the dialog's cancel listener has a
     * call to cancel.
     */
    private Call call;
    /**
     * Limits the onError resend of a reply, reply-all or forward to one attempt for each task
     * instance.
     */
    private boolean retriedAfterError = false;

    /**
     * request stays null here until setRequest is called, and every sending branch of executeTask
     * reads it.
     */
    public EmailTask(Context context) {
        super(context);
    }

    /**
     * Delegates with no dialog, so the compose, send and download group still sends its request
     * but shows nothing the user could cancel.
     */
    public EmailTask(Context context, Office365RequestManager.Builder request){
        this(context, request, null);
    }

    /**
     * dialog is an inherited field; it is shown for the compose, send and download group and
     * dismissed at the end of onResponse.
     */
    public EmailTask(Context context, Office365RequestManager.Builder request, ProgressDialog dialog){
        super(context);
        this.request = request;
        this.dialog = dialog;
    }

    /**
     * Returns false only when the device is offline and the action is mark read, mark unread or
     * delete, after that request has been queued. Every other path returns true, including cases
     * where nothing was sent: too early to refresh, or an action with no case. For example, an
     * offline GET_MESSAGES shows the network toast and returns true.
     */
    @Override
    public boolean executeTask(String action, String url_mp, HashMap<String, Object> parameters) {
        this.action = action;
        if(isConnectedToInternet(context)) {
            switch (action){
                case "OFFICE365_ACTION_GET_FOLDERS":
                    // Copies forceRefresh into the inherited showError flag, so a refresh the user
                    // forced and a background refresh differ only in whether errors are shown.
                    showError = forceRefresh;
                    // Check if it's time to refresh the data
                    if (!isTimeToRefresh(Office365Model.getInstance().getLastUpdate(key))){
                       break;
                    }
                    // Marks the key as refreshing in the model before the request leaves, so the
                    // model state reflects the fetch in progress.
                    updateIsRefresh(true);
                    request.setListener(this).build().execute();
                    break;

                case "OFFICE365_ACTION_GET_TOKEN_URL":
                    // The request is started first and the progress dialog shown after it; it is
                    // dismissed only when a 2xx reply reaches the GET_TOKEN_URL case.
                    request.setListener(this).build().execute();
                    mProgressDialog.show();
                    break;

                case "GET_URL_EMAIL_STUDENT":
                    // The progress dialog is shown only when the inherited callMashup reports that
                    // it started; each mashup callback below dismisses it for this action.
                    if(callMashup(url_mp, parameters)) {
                        mProgressDialog.show();
                    }
                    break;

                case "OFFICE365_ACTION_GET_MESSAGES":
                case "OFFICE365_ACTION_GET_ATTACHMENTS":
                case "OFFICE365_ACTION_GET_ATTACHMENTS_FORWARD":
                case "OFFICE365_ACTION_GET_CONTACTS":
                    showError = forceRefresh;
                    // Sends when the stored last-update time is old enough or the refresh is
                    // forced; for example, with forceRefresh true a fresh cache is fetched anyway
                    // and the list spinner starts.
                    if (isTimeToRefresh(Office365Model.getInstance().getLastUpdate(key)) || forceRefresh) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                        request.setListener(this).build().execute();
                    }
                    break;

                case "OFFICE365_ACTION_MARK_READ":
                case "OFFICE365_ACTION_MARK_UNREAD":
                    // If the email is not in the model under key and emailId, nothing is sent.
                    // Otherwise it is flagged as waiting for a read-state sync until onResponse
                    // clears the flag.
                    EmailVO emailVO = Office365Model.getInstance().getEmail(key, emailId);
                    if (emailVO != null) {
                        emailVO.setSyncReadStatus(true);
                        request.setListener(this).build().execute();
                    }
                    break;

                case "OFFICE365_ACTION_NEW_EMAIL":
                case "OFFICE365_ACTION_REPLY_EMAIL":
                case "OFFICE365_ACTION_REPLY_ALL_EMAIL":
                case "OFFICE365_ACTION_FORWARD_EMAIL":
                case "OFFICE365_ACTION_DOWNLOAD_ATTACHMENT":
                case "OFFICE365_ACTION_DOWNLOAD_ATTACHMENT_FORWARD":
                case "OFFICE365_ACTION_CREATE_FORWARD_EMAIL":
                case "OFFICE365_ACTION_CREATE_REPLY_EMAIL":
                case "OFFICE365_ACTION_CREATE_REPLY_ALL_EMAIL":
                case "OFFICE365_ACTION_UPDATE_MESSAGE":
                case "OFFICE365_ACTION_SEND_MESSAGE":
                case "OFFICE365_ACTION_ADD_ATTACHMENTS":
                    // The call handle is kept so the cancel listener below can stop this exact
                    // request.
                    this.call = request.setListener(this).build().execute();

                    if(dialog != null) {
                        dialog.show();
                        // Cancelling the dialog (the user backing out) cancels the call stored
                        // above; dismissing it on completion does not, since the dialog is shared
                        // with the next step's request. The isCanceled check keeps it from being
                        // cancelled twice.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (!call.isCanceled()){
                                    call.cancel();
                                }
                            }
                        });
                    }
                    break;

                case "OFFICE365_ACTION_DELETE_MESSAGE":
                case "OFFICE365_ACTION_GET_ATTACHMENTS_IN_BODY":
                    // These actions send without a spinner, a dialog or a refresh-interval check.
                    request.setListener(this).build().execute();
                    break;

                // An action with no case sends nothing and still returns true.
                default:
                    break;
            }
        } else {
            // There is no internet connection
            switch (action){
                // Offline, these actions send nothing and only set showError before the network
                // toast below.
                case "OFFICE365_ACTION_NEW_EMAIL":
                case "OFFICE365_ACTION_REPLY_EMAIL":
                case "OFFICE365_ACTION_REPLY_ALL_EMAIL":
                case "OFFICE365_ACTION_FORWARD_EMAIL":
                case "OFFICE365_ACTION_DOWNLOAD_ATTACHMENT":
                case "OFFICE365_ACTION_DOWNLOAD_ATTACHMENT_FORWARD":
                case "OFFICE365_ACTION_CREATE_FORWARD_EMAIL":
                case "OFFICE365_ACTION_UPDATE_MESSAGE":
                case "OFFICE365_ACTION_CREATE_REPLY_EMAIL":
                case "OFFICE365_ACTION_CREATE_REPLY_ALL_EMAIL":
                case "OFFICE365_ACTION_SEND_MESSAGE":
                case "OFFICE365_ACTION_ADD_ATTACHMENTS":
                    showError = true;
                    break;

                case "OFFICE365_ACTION_MARK_READ":
                case "OFFICE365_ACTION_MARK_UNREAD":
                case "OFFICE365_ACTION_DELETE_MESSAGE":
                    // The builder's method, URL, content type and body are copied into a
                    // RequestEnqueue so the same request can be sent later, then the pending list
                    // is persisted at once.
                    RequestEnqueue requestEnqueue = new RequestEnqueue(
                            getRequest().getMethod(),
                            getRequest().getRequestUrl(),
                            getRequest().getContentType(),
                            getRequest().getBody()
                    );
                    PendingRequestManager.getInstance().addRequest(requestEnqueue);
                    PendingRequestManager.getInstance().persistData();
                    // Returning here skips the network toast, and the false result lets the caller
                    // tell a queued request from one that was sent.
                    return false;
            }

            // Reached by every offline action that was not queued, including list fetches and the
            // token and URL actions, which also clears any list spinner for this action.
            showToast(context.getString(R.string.networkError));
            showSwipeRefresh(false);
        }
        return true;
    }

    /**
     * Only GET_URL_EMAIL_STUDENT is handled after super; it reads the inherited response object
     * and returns quietly if that is null.
     */
    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        if (response != null) {
            switch (action) {
                case "GET_URL_EMAIL_STUDENT":
                    // The dialog is dismissed before parsing, so it closes even when a JSON lookup
                    // below throws.
                    mProgressDialog.dismiss();
                    try {
                        // org.json's getJSONObject throws rather than returning null when
                        // emailSSOResponse is missing, so a missing object ends in the catch with
                        // no toast. status and url keep their defaults only until both getString
                        // calls succeed.
                        JSONObject emailSSOResponse = response.getJSONObject("emailSSOResponse");
                        String status = "ERR";
                        String url = "";

                        if (emailSSOResponse != null) {
                            status = emailSSOResponse.getString("status");
                            url = emailSSOResponse.getString("url");
                        }

                        // "OK" with a non-empty url opens EmailActivity; "NOK" shows the server's
                        // message, falling back to defaultError when message is missing or not a
                        // string; any other status, such as the default "ERR", shows defaultError.
                        switch (status){
                            case "OK":
                                // Only a non-empty url opens EmailActivity.
                                if(url != null && !url.isEmpty()) {
                                    loadEmailActivity(url);
                                }
                                break;

                            case "NOK":
                                showToast(getStringFromJSON(emailSSOResponse, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the Email Activity with the given url
     */
    private void loadEmailActivity(String url){
        // Starts EmailActivity from the task's context, passing the dashboard key extra and the
        // single-sign-on url returned by the mashup.
        Intent intent = new Intent(getContext(), EmailActivity.class);
        intent.putExtra("com.melralor.key", "com.melralor.dashStudent");
        intent.putExtra("url", url);
        getContext().startActivity(intent);
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);

        if (Action.GET_URL_EMAIL_STUDENT.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);

        // Check in which action the problem occurred
        if (Action.GET_URL_EMAIL_STUDENT.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Handles a transport failure, as opposed to an HTTP error status. Whatever the action, the
     * default error toast is shown and this action's list spinner is cleared at the end.
     */
    @Override
    public void onError(Exception e) {
        // Check in which action the problem occurred
        switch (action){
            case "OFFICE365_ACTION_NEW_EMAIL":
                // fragment must have been set through setFragment, since NEW_EMAIL reads it before
                // dismissing the dialog.
                if (fragment.isVisible()) {
                    dialog.dismiss();
                }
                break;

            // After a transport failure, a reply, reply-all or forward dismisses the dialog and is
            // sent again once from the same builder with this task as listener. The error toast
            // below still shows.
            case "OFFICE365_ACTION_REPLY_EMAIL":
            case "OFFICE365_ACTION_REPLY_ALL_EMAIL":
            case "OFFICE365_ACTION_FORWARD_EMAIL":
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (!retriedAfterError) {
                    retriedAfterError = true;
                    request.setListener(this).build().execute();
                }
                break;
        }

        showToast(context.getString(R.string.defaultError));
        showSwipeRefresh(false);
    }

    /**
     * A 2xx status parses the body and dispatches on action. 401, 400, 403, 404 and any other
     * status each clear the stored access token, and 400 also reports a failed compose or reply
     * action. After any status, the dialog is dismissed and the spinner cleared.
     */
    @Override
    public void onResponse(String response, int statusCode) {
        // Check if was a Ms365 error
        if (statusCode >= 200 && statusCode < 300) {
            // 200 = OK; 204 = Updated Successfully
            JSONObject responseJSONObject = new JSONObject();
            // The empty JSONObject above stays in place when the body is empty or unparsable, as
            // with a 204 reply, so each case's lookups fail into their own catch or fall back to
            // helper defaults.
            JSONArray responseJSONArray;
            String messageId = "";
            try {
                responseJSONObject = new JSONObject(response);
            } catch (JSONException e){
                e.printStackTrace();
            }

            // Evaluate each action
            switch (action) {
                case "OFFICE365_ACTION_GET_FOLDERS":
                    // A reply without a value array leaves an empty array, so getFolderList
                    // returns an empty list and that empty list replaces the stored folders for
                    // key.
                    responseJSONArray = new JSONArray();
                    try{
                        responseJSONArray = responseJSONObject.getJSONArray("value");
                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    List<FolderVO> folderList = getFolderList(responseJSONArray);
                    Office365Model.getInstance().setFolderList(key, folderList);
                    Office365Model.getInstance().persistData();

                    // On the dashboard, a folder refresh is followed by a fetch of the inbox
                    // messages. getKeyforEmailInbox reads the folder list stored under
                    // "com.melralor.dashStudent-FOLDER", so the list just saved is found only when
                    // key has that value.
                    if (fragment instanceof DashboardStudentFragment && fragment != null) {

                        // When no stored folder is named INBOX (case-insensitive), the id is an
                        // empty string, and the follow-up messages task runs with that empty id in
                        // both its URL and its key.
                        String emailInboxFolderKey = getKeyforEmailInbox();
                        // The inbox messages URL is built by putting the inbox folder id into the
                        // mailFolders messages path.
                        String url = String.format("https://graph.microsoft.com/v1.0/me/mailFolders/%s/messages", emailInboxFolderKey);
                        // Get inbox messages from Server
                        executeTaskEmail(true, url, true, emailInboxFolderKey);

                    } else if (fragment instanceof EmailListFragment && fragment != null && EmailListFragment.isVisible)  {
                        if (fragment != null) {
                            EmailListFragment frag = ((EmailListFragment) fragment);
                            frag.updateFolderAdapter(folderList);
                        }
                    }
                    break;

                case "OFFICE365_ACTION_GET_TOKEN_URL":
                    mProgressDialog.dismiss();

                    responseJSONArray = new JSONArray();
                    try {

                        // access_token defaults to null so the intent can fall back to
                        // AuthenticationManager's current token; refresh_token defaults to an
                        // empty string and expires_in to 0.
                        String access_token_to_send = getStringFromJSON(responseJSONObject, "access_token", null);
                        String refresh_token_to_send = getStringFromJSON(responseJSONObject, "refresh_token", "");
                        int expiresIn = getIntFromJSON(responseJSONObject, "expires_in", 0);
                        Date date = new Date();
                        // The expiry is now plus expires_in seconds in epoch milliseconds; for
                        // example, expires_in 3600 read at 10:00:00 gives the millis of 11:00:00,
                        // and a missing value gives the current time.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.add(Calendar.SECOND, expiresIn);
                        long newExpiresIn = cal.getTimeInMillis();

                        Intent intent = new Intent(getContext(), EmailActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, an EmailActivity already in the task gets
                        // this intent, and the activities above it are closed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("com.melralor.key", "com.melralor.dashStudent");
                        intent.putExtra("token", access_token_to_send != null ? access_token_to_send : AuthenticationManager.getInstance().getAccessToken());
                        getContext().startActivity(intent);

                        // This lookup runs after the activity has been started, so a reply without
                        // a value array is caught here and does not stop the navigation.
                        responseJSONArray = responseJSONObject.getJSONArray("value");

                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    break;

                case "OFFICE365_ACTION_GET_MESSAGES":
                    responseJSONArray = new JSONArray();
                    // nextLink stays null unless the reply has an @odata.nextLink paging link; it
                    // is stored with the list under NEXT_LINK.
                    String nextLink = null;
                    try{
                        responseJSONArray = responseJSONObject.getJSONArray("value");

                        if(responseJSONObject.has("@odata.nextLink")) {
                            nextLink = responseJSONObject.getString("@odata.nextLink");
                        }

                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    // Prepare dictionary to save in VO
                    HashMap<String, Object> moreItems = new HashMap<>();
                    moreItems.put("NEXT_LINK", nextLink);

                    List<EmailVO> emailList = getEmailList(responseJSONArray);
                    // Whether this page is added to the stored list or replaces it is decided by
                    // the model from loadingMore.
                    Office365Model.getInstance().setEmailList(key, emailList, moreItems, loadingMore);

                    // On the dashboard only the unread badge is recomputed; setupBadgeEmail reads
                    // the list under the dashboard prefix plus the inbox id, which is the key
                    // executeTaskEmail gives this task.
                    if (fragment instanceof DashboardStudentFragment) {
                         setupBadgeEmail();
                    } else if (EmailListFragment.key.equals(key) && EmailListFragment.isVisible) {
                        EmailListFragment.mAdapter.clear();
                        List<EmailVO> newEmailList = Office365Model.getInstance().getEmailList(key);
                        for (EmailVO emailVO : newEmailList) {
                            EmailListFragment.mAdapter.add(emailVO);
                        }
                        EmailListFragment.mAdapter.notifyDataSetChanged();
                        EmailListFragment.setVisibilityEmptyList(EmailListFragment.mEmptyList, newEmailList.size());
                        updateLastUpdate();
                        ((EmailListFragment) fragment).removeLoadMoreView();
                    }

                    // Persisting happens whether or not any screen showed the list.
                    Office365Model.getInstance().persistData();
                    break;

                case "OFFICE365_ACTION_GET_ATTACHMENTS":
                    responseJSONArray = new JSONArray();
                    try{
                        responseJSONArray = responseJSONObject.getJSONArray("value");
                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    // Passing false keeps only non-inline attachments; inline images are fetched
                    // by GET_ATTACHMENTS_IN_BODY instead.
                    List<AttachmentVO> attachmentsList = getAttachmentsList(responseJSONArray, false);
                    Office365Model.getInstance().setAttachmentsList(key, attachmentsList);
                    Office365Model.getInstance().persistData();

                    // The attachments screen is refilled only when it is visible and shows this
                    // key; its empty-list view follows the new size.
                    if (AttachmentsListFragment.key.equals(key) && AttachmentsListFragment.isVisible) {
                        AttachmentsListFragment.mAdapter.clear();
                        for (AttachmentVO attachmentVO : attachmentsList) {
                            AttachmentsListFragment.mAdapter.add(attachmentVO);
                        }
                        AttachmentsListFragment.setVisibilityEmptyList(AttachmentsListFragment.mEmptyList, attachmentsList.size());
                        updateLastUpdate();
                    }

                    break;

                case "OFFICE365_ACTION_GET_ATTACHMENTS_FORWARD":
                    responseJSONArray = new JSONArray();
                    try{
                        responseJSONArray = responseJSONObject.getJSONArray("value");
                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    // Stored on the field because DOWNLOAD_ATTACHMENT_FORWARD later reports this
                    // list's size to the reply screen.
                    attachmentslList2 = getAttachmentsList(responseJSONArray, false);
                    Office365Model.getInstance().setAttachmentsList(key, attachmentslList2);
                    Office365Model.getInstance().persistData();

                    for (int i = 0; i < attachmentslList2.size(); i++) {
                        // Each attachment's content is requested from the detail fragment, and
                        // only the last index gets true; for example, three attachments give
                        // false, false, true, and an empty list requests nothing.
                        if (i == attachmentslList2.size() - 1) {
                            ((EmailDetailFragment)fragment).getAttachmentFromServer(attachmentslList2.get(i).getId(), true, messageIdglobal, type, content);
                        }else{
                            ((EmailDetailFragment)fragment).getAttachmentFromServer(attachmentslList2.get(i).getId(), false, messageIdglobal, type,content);
                        }
                    }
                    break;

                case "OFFICE365_ACTION_GET_CONTACTS":
                    responseJSONArray = new JSONArray();
                    // nextLink is declared in the GET_MESSAGES case and shares the switch scope,
                    // so it is reset to null here before any paging link is read.
                    nextLink = null;
                    try{

                        responseJSONArray = responseJSONObject.getJSONArray("value");

                        if(responseJSONObject.has("@odata.nextLink")) {
                            nextLink = responseJSONObject.getString("@odata.nextLink");
                        }

                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    // Prepare dictionary to save in VO
                    moreItems = new HashMap<>();
                    moreItems.put("NEXT_LINK", nextLink);

                    // getContactList makes one entry per email address, so a contact with two
                    // addresses fills two adapter rows.
                    List<ContactVO> contactList = getContactList(responseJSONArray);
                    Office365Model.getInstance().setContactList(key, contactList, moreItems, loadingMore);
                    Office365Model.getInstance().persistData();

                    if (ContactListFragment.key.equals(key) && ContactListFragment.isVisible) {
                        ContactListFragment.mAdapter.clear();
                        List<ContactVO> newContactList = Office365Model.getInstance().getContactList(key);
                        for (ContactVO contactVO : newContactList) {
                            ContactListFragment.mAdapter.add(contactVO);
                        }
                        ContactListFragment.setVisibilityEmptyList(ContactListFragment.mEmptyList, newContactList.size());
                        updateLastUpdate();
                        ((ContactListFragment) fragment).removeLoadMoreView();
                    }
                    break;

                case "OFFICE365_ACTION_DOWNLOAD_ATTACHMENT":
                    try {
                        // Any missing field jumps to the catch, which closes the dialog when the
                        // attachments screen for this key is visible and shows the file-creation
                        // error toast.
                        String attachmentId = responseJSONObject.getString("id");
                        String stringContentBytes = responseJSONObject.getString("contentBytes");
                        String attachmentName = responseJSONObject.getString("name");
                        String contentType = responseJSONObject.getString("contentType");
                        long size = responseJSONObject.getLong("size");

                        // The content bytes are stored on the attachment so a later list reply
                        // without contentBytes can still fill them from the model.
                        Office365Model.getInstance().setContentByteToAttachment(key, attachmentId, stringContentBytes);
                        Office365Model.getInstance().persistData();

                        // The file is created only while the attachments screen for this key is
                        // visible; otherwise the bytes are just stored.
                        if (AttachmentsListFragment.isVisible && AttachmentsListFragment.key.equals(key)) {
                            dialog.dismiss();
                            ((AttachmentsListFragment) fragment).createFile(attachmentId, stringContentBytes, attachmentName, attachmentName, contentType, size, key, 0);
                        }
                    } catch (JSONException e) {
                        if (AttachmentsListFragment.isVisible && AttachmentsListFragment.key.equals(key)) {
                            dialog.dismiss();
                        }
                        showToast(getContext().getString(R.string.office365_error_creating_file));
                    }
                    break;

                case "OFFICE365_ACTION_DOWNLOAD_ATTACHMENT_FORWARD":
                    try {
                        // A parse failure only dismisses the dialog; the navigation step below
                        // still runs.
                        String attachmentId = responseJSONObject.getString("id");
                        String stringContentBytes = responseJSONObject.getString("contentBytes");
                        Office365Model.getInstance().setContentByteToAttachment(key, attachmentId, stringContentBytes);
                        Office365Model.getInstance().persistData();
                    } catch (JSONException e) {
                        dialog.dismiss();
                    }

                    // Only a task whose navigation flag is set opens the reply screen, using the
                    // message id, type and content from setMessageid; it then passes the forward
                    // attachment count with true to countAttachments.
                    if (moveToNextScreen) {
                        ((EmailDetailFragment)fragment).loadReplyFragment(messageIdglobal, type, content);
                        EmailReplyFragment.countAttachments(attachmentslList2.size(), true);
                        if (EmailReplyFragment.isVisible) {
                            EmailReplyFragment.updateAttachments();
                        }
                    }
                    break;

                case "OFFICE365_ACTION_GET_ATTACHMENTS_IN_BODY":
                    responseJSONArray = new JSONArray();
                    try{
                        responseJSONArray = responseJSONObject.getJSONArray("value");
                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    // Passing true keeps only inline attachments, the images the email body refers
                    // to.
                    List<AttachmentVO> inlineAttachments = getAttachmentsList(responseJSONArray, true);
                    // Inline attachments are stored under both key and emailId, so each email
                    // keeps its own body images.
                    Office365Model.getInstance().setAttachmentsInBody(key, emailId, inlineAttachments);
                    Office365Model.getInstance().persistData();

                    if (EmailDetailFragment.key.equals(key) && EmailDetailFragment.isVisible) {
                        ((EmailDetailFragment)fragment).loadImagesInBody(inlineAttachments);
                    }
                    break;

                case "OFFICE365_ACTION_MARK_READ":
                    // A success clears the pending-sync flag set in executeTask and applies the
                    // read state locally; if the email has left the model, nothing changes.
                    EmailVO emailVORead = Office365Model.getInstance().getEmail(key, emailId);
                    if (emailVORead != null) {
                        emailVORead.setSyncReadStatus(false);
                        emailVORead.setRead(true);
                        Office365Model.getInstance().persistData();
                    }
                    break;

                case "OFFICE365_ACTION_MARK_UNREAD":
                    EmailVO emailVOUnread = Office365Model.getInstance().getEmail(key, emailId);
                    if (emailVOUnread != null) {
                        emailVOUnread.setSyncReadStatus(false);
                        emailVOUnread.setRead(false);
                        Office365Model.getInstance().persistData();
                    }
                    break;

                case "OFFICE365_ACTION_ADD_ATTACHMENTS":
                    // The draft id given through the one-argument setMessageid is sent only when
                    // the navigation flag was set.
                    if (moveToNextScreen) {
                        ((EmailReplyFragment)fragment).sendEmail(messageIdglobalfwd);
                    }
                    break;

                case "OFFICE365_ACTION_NEW_EMAIL":
                case "OFFICE365_ACTION_REPLY_EMAIL":
                case "OFFICE365_ACTION_REPLY_ALL_EMAIL":
                case "OFFICE365_ACTION_FORWARD_EMAIL":
                    // fragment must be set; the dialog is closed and the compose or reply screen
                    // steps back only while that fragment is visible.
                    if (fragment.isVisible()) {
                        dialog.dismiss();
                        // Move to previous screen if after the dialog is dismissed, the inbox is visible
                        if(fragment instanceof EmailNewFragment){
                            ((EmailNewFragment) fragment).goBack();
                        } else if(fragment instanceof EmailReplyFragment){
                            ((EmailReplyFragment) fragment).goBack();
                        }
                    }
                    break;
                case "OFFICE365_ACTION_CREATE_FORWARD_EMAIL":
                    // messageId keeps its empty default if id is missing, while hasAttachments and
                    // content keep their earlier values on the instance. A forward draft with
                    // attachments calls fetchAttachment instead of opening the reply screen with
                    // type 2 directly.
                    dialog.dismiss();
                    try {
                        messageId = responseJSONObject.getString("id");
                        hasAttachments = responseJSONObject.getBoolean("hasAttachments");
                        content = responseJSONObject.getJSONObject("body").getString("content");
                    } catch (JSONException e) {
                    }
                    if (hasAttachments) {
                        ((EmailDetailFragment)fragment).fetchAttachment(messageId, 2, content);
                    } else {
                        ((EmailDetailFragment)fragment).loadReplyFragment(messageId, 2, content);
                    }
                    break;
                // A reply draft always opens the reply screen with type 0, whether or not the
                // draft has attachments.
                case "OFFICE365_ACTION_CREATE_REPLY_EMAIL":
                    dialog.dismiss();
                    try{
                        messageId = responseJSONObject.getString("id");
                        hasAttachments = responseJSONObject.getBoolean("hasAttachments");
                        content = responseJSONObject.getJSONObject("body").getString("content");
                    }   catch (JSONException e) {
                    }
                   ((EmailDetailFragment)fragment).loadReplyFragment(messageId, 0, content);
                    break;
                // A reply-all draft opens the reply screen with type 1, using the same parsing as
                // the reply case.
                case "OFFICE365_ACTION_CREATE_REPLY_ALL_EMAIL":
                    dialog.dismiss();
                    try{
                        messageId = responseJSONObject.getString("id");
                        hasAttachments = responseJSONObject.getBoolean("hasAttachments");
                        content = responseJSONObject.getJSONObject("body").getString("content");
                    }   catch (JSONException e) {
                    }
                    ((EmailDetailFragment)fragment).loadReplyFragment(messageId, 1, content);
                    break;
                case "OFFICE365_ACTION_SEND_MESSAGE":
                    // SEND_MESSAGE handles success like the compose group, but also checks the
                    // dialog for null, since the dialog may be absent.
                    if (fragment.isVisible()) {
                        if(dialog != null){
                            dialog.dismiss();
                        }

                        // Move to previous screen if after the dialog is dismissed, the inbox is visible
                        if(fragment instanceof EmailNewFragment){
                            ((EmailNewFragment) fragment).goBack();
                        } else if(fragment instanceof EmailReplyFragment){
                            ((EmailReplyFragment) fragment).goBack();
                        }
                    }
                    break;
                case "OFFICE365_ACTION_UPDATE_MESSAGE":
                    try{
                        // The saved draft's id goes to checkAttachments; if id is missing, an
                        // empty string is passed.
                        messageId = responseJSONObject.getString("id");
                    }   catch (JSONException e) {
                    }
                    ((EmailReplyFragment)fragment).checkAttachments(messageId);
                    break;
            }
        } else if (statusCode == 401) {
            // A 401 clears the stored access token; the dialog is closed here only while the
            // fragment is visible, and again unconditionally below.
            AuthenticationManager.getInstance().setAccessTokenOnly(null);
            // Invalid access token or Unauthorized
            if ((fragment != null && fragment.isVisible())) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        } else if(statusCode == 400){
            // A 400 clears the token. Only these compose, reply and forward steps report it to the
            // user; other actions end with no message.
            AuthenticationManager.getInstance().setAccessTokenOnly(null);
            switch (action){
                case "OFFICE365_ACTION_FORWARD_EMAIL":
                case "OFFICE365_ACTION_REPLY_EMAIL":
                case "OFFICE365_ACTION_REPLY_ALL_EMAIL":
                case "OFFICE365_ACTION_UPDATE_MESSAGE":
                case "OFFICE365_ACTION_CREATE_FORWARD_EMAIL":
                case "OFFICE365_ACTION_CREATE_REPLY_EMAIL":
                case "OFFICE365_ACTION_CREATE_REPLY_ALL_EMAIL":
                case "OFFICE365_ACTION_SEND_MESSAGE":
                case "OFFICE365_ACTION_ADD_ATTACHMENTS":
                case "OFFICE365_ACTION_GET_ATTACHMENTS_FORWARD":
                case "OFFICE365_ACTION_DOWNLOAD_ATTACHMENT_FORWARD":
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showError = true;
                    showToast(context.getString(R.string.office365_error_reply));
                    break;
            }
        } else if (statusCode == 403) {
            // A 403 only clears the stored access token.
            AuthenticationManager.getInstance().setAccessTokenOnly(null);
            // Something in the request failed (Permissions?)
        } else if (statusCode == 404) {
            // A 404 clears the token and closes the dialog.
            AuthenticationManager.getInstance().setAccessTokenOnly(null);
            // Record NOT FOUND
            if (dialog != null) {
                dialog.dismiss();
            }
        } else {
            // Any other non-2xx status, such as 500, also clears the stored access token.
            AuthenticationManager.getInstance().setAccessTokenOnly(null);
            // There was a problem with Microsoft 365
        }

        // Runs after every status branch, so the dialog closes even when a branch did not;
        // Dialog.dismiss does nothing on a dialog that is already dismissed.
        if (dialog != null) {
            dialog.dismiss();
        }
        showSwipeRefresh(false);
    }

    /**
     * A null or empty array gives an empty list. Body and sender are read together in one try, so
     * a missing body or from object leaves those fields unset while the fields after it are still
     * filled. getStringFromJSON accepts only string values, so non-string fields such as replyTo,
     * isDraft or the receipt flags become the empty-string default.
     */
    private List<EmailVO> getEmailList(JSONArray jsonArray) {
        List<EmailVO> result = new ArrayList<>();

        if(jsonArray != null && jsonArray.length() > 0){
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                EmailVO eMailVO = new EmailVO();
                JSONObject jsonObj = null;
                try {
                    jsonObj = jsonArray.getJSONObject(i);
                    eMailVO.setBodyContentType(jsonObj.getJSONObject("body").getString("contentType"));
                    eMailVO.setBodyContent(jsonObj.getJSONObject("body").getString("content"));
                    eMailVO.setFromName(jsonObj.getJSONObject("from").getJSONObject("emailAddress").getString("name"));
                    eMailVO.setFromEmail(jsonObj.getJSONObject("from").getJSONObject("emailAddress").getString("address"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                eMailVO.setId(getStringFromJSON(jsonObj, "id", ""));
                eMailVO.setCreatedDateTime(getStringFromJSON(jsonObj, "createdDateTime", ""));
                eMailVO.setLastModifiedDateTime(getStringFromJSON(jsonObj, "lastModifiedDateTime", ""));
                eMailVO.setReceivedDateTime(getStringFromJSON(jsonObj, "receivedDateTime", ""));
                eMailVO.setSentDateTime(getStringFromJSON(jsonObj, "sentDateTime", ""));
                eMailVO.setHasAttachments(getBooleanFromJSON(jsonObj, "hasAttachments", false));
                eMailVO.setSubject(getStringFromJSON(jsonObj, "subject", ""));
                eMailVO.setBodyPreview(getStringFromJSON(jsonObj, "bodyPreview", ""));
                eMailVO.setToRecipients(getRecipientsList(jsonObj, "toRecipients", new String[]{"name", "address"}));
                eMailVO.setCcRecipients(getRecipientsList(jsonObj, "ccRecipients", new String[]{"name", "address"}));
                eMailVO.setBccRecipients(getRecipientsList(jsonObj, "bccRecipients", new String[]{"name", "address"}));
                eMailVO.setReplyTo(getStringFromJSON(jsonObj, "replyTo", ""));
                eMailVO.setConversationId(getStringFromJSON(jsonObj, "conversationId", ""));
                eMailVO.setIsDeliveryReceiptRequested(getStringFromJSON(jsonObj, "isDeliveryReceiptRequested", ""));
                eMailVO.setIsReadReceiptRequested(getStringFromJSON(jsonObj, "isReadReceiptRequested", ""));
                // isRead defaults to true, so an email without the field is counted as read by the
                // badge and list.
                eMailVO.setRead(getBooleanFromJSON(jsonObj, "isRead", true));
                eMailVO.setIsDraft(getStringFromJSON(jsonObj, "isDraft", ""));
                eMailVO.setInferenceClassification(getStringFromJSON(jsonObj, "inferenceClassification", ""));
                eMailVO.setParentFolderId(getStringFromJSON(jsonObj, "parentFolderId", ""));
                // Freshly fetched emails start with no read-state sync pending.
                eMailVO.setSyncReadStatus(false);
                // Add the same element to ArrayList
                result.add(eMailVO);
            }
        }

        return  result;
    }

    /**
     * Every array index yields one folder: an entry that cannot be read as an object stays an
     * empty JSONObject, so a folder with all default values is still added. The jsonArray argument
     * must be non-null; onResponse always passes at least an empty array.
     */
    private List<FolderVO> getFolderList(JSONArray jsonArray) {
        List<FolderVO> result = new ArrayList<>();
        FolderVO defaultFolderVO = new FolderVO();
        defaultFolderVO.setId("");
        defaultFolderVO.setDisplayName("");
        defaultFolderVO.setParentFolderId("");
        defaultFolderVO.setChildFolderCount(0);
        defaultFolderVO.setUnreadItemCount(0);
        defaultFolderVO.setTotalItemCount(0);
        int count = jsonArray.length();

        for (int i = 0; i < count; i++) {
            JSONObject jsonObj = new JSONObject();
            FolderVO tmpVO = new FolderVO();
            try {
                jsonObj = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
            }

            tmpVO.setId(getStringFromJSON(jsonObj, "id", ""));
            tmpVO.setDisplayName(getStringFromJSON(jsonObj, "displayName", ""));
            tmpVO.setParentFolderId(getStringFromJSON(jsonObj, "parentFolderId", ""));
            tmpVO.setChildFolderCount(getIntFromJSON(jsonObj, "childFolderCount", 0));
            tmpVO.setTotalItemCount(getIntFromJSON(jsonObj, "totalItemCount", 0));
            tmpVO.setUnreadItemCount(getIntFromJSON(jsonObj, "unreadItemCount", 0));

            // Add the same element to ArrayList
            result.add(tmpVO);
        }

        return  result;
    }

    /**
     * Each contact is split into one ContactVO per email address, sharing the contact's id and
     * display name. A contact without an emailAddresses array throws and is skipped. An error
     * partway through the addresses keeps the ones already added and drops the rest of that
     * contact only.
     */
    private List<ContactVO> getContactList(JSONArray jsonArray) {
        List<ContactVO> result = new ArrayList<>();
        int count = jsonArray.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject contactJSONObject = jsonArray.getJSONObject(i);
                JSONArray emailJSONArray = contactJSONObject.getJSONArray("emailAddresses");

                for (int j = 0; j < emailJSONArray.length(); j++) {
                    JSONObject emailJSONObject = emailJSONArray.getJSONObject(j);

                    ContactVO contactVO = new ContactVO();
                    contactVO.setId(getStringFromJSON(contactJSONObject, "id", ""));
                    contactVO.setDisplayName(getStringFromJSON(contactJSONObject, "displayName", ""));
                    contactVO.setEmail(getStringFromJSON(emailJSONObject, "address", ""));

                    // Add the same element to ArrayList
                    result.add(contactVO);

                }

            } catch (JSONException e) {
            }
        }

        return result;
    }

    /**
     * Keeps only the entries whose inline flag equals getInlineAttachments. The local path and the
     * fallback content bytes are looked up in the model by attachment id, so a list reply without
     * contentBytes keeps bytes downloaded earlier, while a reply that carries them replaces the
     * fallback.
     */
    private List<AttachmentVO> getAttachmentsList(JSONArray jsonArray, boolean getInlineAttachments) {
        List<AttachmentVO> result = new ArrayList<>();
        int count = jsonArray.length();

        for (int i = 0; i < count; i++) {
            JSONObject jsonObj = new JSONObject();
            AttachmentVO tmpVO = new AttachmentVO();

            try {
                jsonObj = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
            }

            // A missing or unreadable isInline counts as false, so such an entry is treated as a
            // regular attachment.
            boolean isInline = getBooleanFromJSON(jsonObj, "isInline",false);

            // Keep only the attachments whose inline flag matches the requested one
            if (isInline == getInlineAttachments) {
                tmpVO.setId(getStringFromJSON(jsonObj, "id", ""));
                tmpVO.setName(getStringFromJSON(jsonObj, "name", ""));
                tmpVO.setContentType(getStringFromJSON(jsonObj, "contentType", ""));
                tmpVO.setSize(getIntFromJSON(jsonObj, "size", 0));
                tmpVO.setPath(Office365Model.getInstance().getPathOfAttachment(key, tmpVO.getId()));
                tmpVO.setContentByte(getStringFromJSON(jsonObj, "contentBytes", Office365Model.getInstance().getContentByteOfAttachment(key, tmpVO.getId())));
                tmpVO.setContentId(getStringFromJSON(jsonObj, "contentId", ""));
                tmpVO.setInline(isInline);
                // Add the same element to ArrayList
                result.add(tmpVO);
            }

        }

        return result;
    }

    /**
     * Updates swipe refresh when fetching data
     */
    private void showSwipeRefresh(boolean show) {
        // Check which list is being refreshed
        switch (action){
            // Only these three list actions drive a spinner, and only when their screen is visible
            // and shows this key; for any other action the calls from onResponse and onError do
            // nothing.
            case "OFFICE365_ACTION_GET_ATTACHMENTS":
                if (AttachmentsListFragment.isVisible && AttachmentsListFragment.key.equals(key)) {
                    AttachmentsListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
            case "OFFICE365_ACTION_GET_MESSAGES":
                if (EmailListFragment.isVisible && EmailListFragment.key.equals(key)) {
                    EmailListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
            case "OFFICE365_ACTION_GET_CONTACTS":
                if (ContactListFragment.isVisible && ContactListFragment.key.equals(key)) {
                    ContactListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
        }
    }

    /**
     * Shows the model's last-update time for key on the matching screen's activity, under the same
     * visible-and-same-key check as the spinner.
     */
    private void updateLastUpdate() {
        // Check which screen shows the last update
        switch (action) {
            case "OFFICE365_ACTION_GET_ATTACHMENTS":
                if (AttachmentsListFragment.isVisible && AttachmentsListFragment.key.equals(key)) {
                    FragmentMelralor.updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), AttachmentsListFragment.mActivity);
                }
                break;
            case "OFFICE365_ACTION_GET_MESSAGES":
                if (EmailListFragment.isVisible && EmailListFragment.key.equals(key)) {
                    FragmentMelralor.updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), EmailListFragment.mActivity);
                }
                break;
            case "OFFICE365_ACTION_GET_CONTACTS":
                if (ContactListFragment.isVisible && ContactListFragment.key.equals(key)) {
                    FragmentMelralor.updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), ContactListFragment.mActivity);
                }
                break;
            case "OFFICE365_ACTION_DOWNLOAD_ATTACHMENT":
                if (AttachmentsListFragment.isVisible && AttachmentsListFragment.key.equals(key)) {
                    FragmentMelralor.updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), AttachmentsListFragment.mActivity);
                }
            default:
                break;
        }
    }

    /**
     * Collects the requested fields of each recipient's emailAddress object in order. A missing
     * array, entry or field ends the loop at that point and returns what was collected; for
     * example, three recipients where the second lacks name give a list with only the first.
     */
    protected List<HashMap<String, String>> getRecipientsList(JSONObject jsonObject, String recipientType, String[] fieldsArray) {
        // We'll return a ArrayList of all the recipients
        List<HashMap<String, String>> toReturn = new ArrayList<>();
        try {
            // Get the number of recipients
            int recipientsSize = jsonObject.getJSONArray(recipientType).length();

            // Iterates over all the recipients
            for (int i = 0; i < recipientsSize; i++) {
                // Get the current recipient
                JSONObject toRecipientJSON = jsonObject.getJSONArray(recipientType).getJSONObject(i).getJSONObject("emailAddress");

                HashMap<String, String> attrsValuesMap = new HashMap<>();
                for (String currentFieldString : fieldsArray) {
                    attrsValuesMap.put(currentFieldString, toRecipientJSON.getString(currentFieldString));
                }

                toReturn.add(attrsValuesMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  toReturn;
    }

    /**
     * Updates isRefresh param on Model
     */
    private void updateIsRefresh(boolean isRefreshing){
        // Update the status of refresh
        Office365Model.getInstance().setIsRefresh(key, isRefreshing);
    }

    /**
     * Needed before the token-url and student-email-url actions, which show and dismiss this
     * dialog.
     */
    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNavigation(boolean navigation) {
        this.moveToNextScreen = navigation;
    }

    public void setFragment( FragmentMelralor fragment ) {
        this.fragment = fragment;
    }

    /**
     * Stores the message id, reply type and body used when forward attachments are fetched and
     * when the reply screen is opened after their download.
     */
    public void setMessageid( String messageid, int type, String content ) {
        this.messageIdglobal = messageid;
        this.type = type;
        this.content = content;
    }

    /**
     * Stores only the draft id that ADD_ATTACHMENTS later sends; it leaves messageIdglobal, type
     * and content unchanged.
     */
    public void setMessageid( String messageid ) {
        this.messageIdglobalfwd = messageid;
    }

    /**
     * Sets the flag passed to the model with each stored page of messages or contacts.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setRequest(Office365RequestManager.Builder request) {
        this.request = request;
    }

    public Office365RequestManager.Builder getRequest() {
        return request;
    }

    /**
     * Get a String value from a JSONObject
     */
    protected String getStringFromJSON(JSONObject jsonObject, String param, String defaultValue) {
        // Returns the value only when it is a Java String. Numbers, booleans, arrays, objects and
        // JSONObject.NULL all give the default, as does a missing key; for example, "size": 12
        // with default "" gives "".
        String toReturn = defaultValue;

        try {
            Object tempObj = jsonObject.get(param);
            if (tempObj.getClass().equals(String.class)) {
                toReturn = tempObj.toString();
            }
        } catch (JSONException e) {
            // Nothing to do
        }

        return toReturn;
    }

    /**
     * Get a boolean value from a JSONObject
     */
    protected boolean getBooleanFromJSON(JSONObject jsonObject, String param, boolean defaultValue) {
        // org.json's getBoolean accepts JSON booleans and the strings "true" or "false" in any
        // case; anything else, or a missing key, gives the default.
        boolean toReturn = defaultValue;
        try {
            toReturn = jsonObject.getBoolean(param);
        } catch (JSONException e) {
            // Nothing to do
        }
        return toReturn;
    }

    /**
     * Get a int value from a JSONObject
     */
    protected int getIntFromJSON(JSONObject jsonObject, String param, int defaultValue) {
        // org.json's getInt accepts numbers and numeric strings and truncates fractions, so 12.7
        // gives 12; a missing key or a non-numeric value gives the default.
        int toReturn = defaultValue;

        try {
            toReturn = jsonObject.getInt(param);
        } catch (JSONException e) {
            // Nothing to do
        }

        return toReturn;
    }

    /*
    * Update the unread message counter on the dashboard
    * */
    public void setEmail() {
        // Works only when the fragment is the dashboard: it counts stored messages whose
        // hasBeenRead text is "false" (any case), hides the counter at zero, saves the count as
        // MESSAGE_UNREAD_COUNT and sets the text even when hidden. For example, 3 unread gives a
        // visible "3".
        List<MessageBBVO> mContentsList = MessageBBModel.getInstance().getMessageList(key);

        if ((fragment instanceof DashboardStudentFragment)) {
            int currentNumber = 0;
            for (int i = 0; i < mContentsList.size(); i++) {
                MessageBBVO currentMessageVO = mContentsList.get(i);
                if (currentMessageVO.getHasBeenRead().equalsIgnoreCase("false")) {
                    currentNumber = currentNumber + 1;
                }
            }
            if (currentNumber == 0) {
                DashboardStudentFragment.mMessageCounter.setVisibility(View.INVISIBLE);
            } else {
                DashboardStudentFragment.mMessageCounter.setVisibility(View.VISIBLE);
            }
            // The count goes into the preferences file named after the package; commit writes it
            // synchronously before the counter text is set.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("MESSAGE_UNREAD_COUNT", currentNumber);
            editor.commit();
            DashboardStudentFragment.mMessageCounter.setText(String.valueOf(currentNumber));
        }
    }

    /*
    * Get inbox folder_id
    * */
    String getKeyforEmailInbox() {
        // Searches only the folder list stored under the dashboard folder key and returns the id
        // of the first folder named INBOX, ignoring case; if none matches, it returns an empty
        // string.
        List<FolderVO> folderVOList = Office365Model.getInstance().getFolderList("com.melralor.dashStudent-FOLDER");
        String folderId = "";
        for (int i = 0; i < folderVOList.size(); i++) {
            FolderVO folderVO = folderVOList.get(i);
            String folderName = folderVO.getDisplayName();
                /*
                 * Get the inbox folder from office 365
                 * */
            if (folderName.equalsIgnoreCase("INBOX")) {
                folderId = folderVO.getId();
                break;
            }
        }
        return folderId;
    }

    /*
    * Execute EmailTask from Dashboard
    * */
    private void executeTaskEmail(boolean forceRefresh, String url, boolean reset, String key) {
        // Builds a new task with a fresh builder that carries the current access token and no
        // dialog. Its key is the dashboard prefix plus the folder id, its fragment is this task's
        // fragment, and reset becomes its loadingMore flag. The dashboard call passes true for
        // both forceRefresh and reset.
        Office365RequestManager.Builder requestListMessagesDashboard = new Office365RequestManager.Builder(context, AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(url);

        EmailTask emailTask = new EmailTask(context, requestListMessagesDashboard);
        emailTask.setKey("com.melralor.dashStudent-" + key);
        emailTask.setLoadingMore(reset);
        emailTask.setForceRefresh(forceRefresh);
        emailTask.setFragment(fragment);
        emailTask.executeTask("OFFICE365_ACTION_GET_MESSAGES", null, null);
    }

    /*
    * Setup Badge for Email
    * */
    private void setupBadgeEmail(){
        // Counts unread emails in the dashboard inbox list and saves the count as
        // EMAIL_UNREAD_COUNT; at zero the badge is hidden and its old text left as is. For
        // example, 25 emails with 4 unread show a visible badge reading "4".
        List<EmailVO>emailVOList = Office365Model.getInstance().getEmailList("com.melralor.dashStudent-" + getKeyforEmailInbox());
        int currentNumber = 0;
        for(int i = 0; i < emailVOList.size(); i++){
            EmailVO currentEmail = emailVOList.get(i);
            if(!currentEmail.isRead()){
                currentNumber = currentNumber + 1;
            }
        }
        if(currentNumber == 0) {
            DashboardStudentFragment.mBadgeEmail.setVisibility(View.INVISIBLE);
        }else{
            DashboardStudentFragment.mBadgeEmail.setVisibility(View.VISIBLE);
            DashboardStudentFragment.mBadgeEmail.setText(String.valueOf(currentNumber));
        }
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("EMAIL_UNREAD_COUNT", currentNumber);
        editor.commit();
    }

}
