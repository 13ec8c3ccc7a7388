/*
 * Shows one Office 365 mail message, passed in as an EmailVO, with its header fields in TextViews
 * and its HTML body in a WebView, and offers reply, reply-all, forward, attachments, mark-unread
 * and delete actions. Each server action builds an Office365RequestManager.Builder from a
 * Microsoft Graph v1.0 messages URL and the current access token, then hands it to an EmailTask
 * with an action name and this fragment. Inline images referenced as cid: are swapped for base64
 * data URIs from the message's attachments, and the rewritten body is stored back in the EmailVO
 * and persisted through Office365Model. onCreateView must run first, because the menu handlers,
 * buttons and request methods all read the email, folder and views it sets, and the static fields
 * are shared by every instance.
 */
package com.melralor.au.torrens.office365;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.office365.model.AttachmentVO;
import com.melralor.au.torrens.office365.model.EmailVO;
import com.melralor.au.torrens.office365.model.Office365Model;
import com.melralor.au.torrens.office365.network.Office365RequestManager;
import com.melralor.au.torrens.office365.oauth.AuthenticationManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment state comes from the arguments KEY_EMAIL, com.melralor.key, folderID and folder, read
 * in onCreateView. Local model changes such as read flags and deletions are applied right after
 * each request is handed off.
 */
public class EmailDetailFragment extends FragmentMelralor {

    /**
     * WebView that renders the message body; zoom buttons and loadHtmlContent act on it.
     */
    private WebView mNewsDetail;
    /**
     * Built at the end of onCreateView and passed to the tasks for reply, reply-all, forward and
     * attachment download.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Static, so it is overwritten by whichever instance last ran onCreateView; loadReplyFragment
     * uses it for its error toast.
     */
    public static EmailActivity mActivity;
    public static ActionBar mActionBar;
    private final static String SCREEN_NAME = "EMAIL DETAIL";
    private EmailVO email;
    /**
     * Static flag: true from onCreateView or onResume until onPause.
     */
    public static boolean isVisible;
    private LinearLayout mReplyBtn;
    private LinearLayout mReplyAllBtn;
    private LinearLayout mForwardBtn;
    /**
     * Copy of the email id, read by the reply, reply-all and forward click listeners.
     */
    public String messageId;
    /**
     * Static key taken from the arguments, passed to the tasks and to Office365Model.deleteEmail.
     */
    public static String key;
    String folderID;
    /**
     * Folder display name; onOptionsItemSelected compares it to "DELETED ITEMS" to choose between
     * a permanent delete and a move.
     */
    String folder;
    Button zoomIn;
    Button zoomOut;

    private View.OnClickListener zoomInClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mNewsDetail.zoomIn();
        }
    };

    private View.OnClickListener zoomOutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mNewsDetail.zoomOut();
        }
    };

    /**
     * Dims a pressed action button to half opacity and restores it on release or cancel.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN)
                v.setAlpha(0.5f);
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                v.setAlpha(1.0f);

            // Returning false leaves the event unconsumed, so the button's click listener still
            // fires.
            return false;
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = (View) inflater.inflate(R.layout.office365_detail_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        // Marks the screen visible as soon as the view exists, before the first onResume.
        isVisible = true;
        mActivity = (EmailActivity) getActivity();
        mActivity.setTitle(getString(R.string.office365_detail_title));
        mActivity.setSubtitle(null);

        //Get the arguments
        Bundle bundle = getArguments();
        // The arguments must carry the serialized EmailVO under KEY_EMAIL, since almost every
        // later step reads it.
        email = (EmailVO) bundle.get("KEY_EMAIL");
        key = bundle.getString("com.melralor.key");
        folderID = bundle.getString("folderID");
        folder = bundle.getString("folder");

        // Sends the mark-read PATCH only when both flags are false, so opening an already read
        // message makes no request.
        if (email.isRead() == false && email.isSyncReadStatus() == false) {
            markRead(email.getId());
        }

        messageId = email.getId();
        //Setting TextViews, webView..

        final TextView fromEmailTextView     = (TextView) rootView.findViewById(R.id.office365_email_from);
        final TextView fromNameTextView      = (TextView) rootView.findViewById(R.id.office365_email_from_name);
        final TextView toNameTextView        = (TextView) rootView.findViewById(R.id.office365_email_to_name);
        final TextView ccNameTextView        = (TextView) rootView.findViewById(R.id.office365_email_cc_name);
        final TextView subjectTextView       = (TextView) rootView.findViewById(R.id.office365_email_subject);
        final TextView dateTime              = (TextView) rootView.findViewById(R.id.office365_email_date);
        final LinearLayout ccLayout          = (LinearLayout) rootView.findViewById(R.id.email_layout_cc);
        final View ccSeparator               = (View)  rootView.findViewById(R.id.separator_cc);
        mNewsDetail                          = (WebView) rootView.findViewById(R.id.office365_email_content);

        //Zoom
        zoomIn = (Button) rootView.findViewById(R.id.zoom_in);
        zoomOut = (Button) rootView.findViewById(R.id.zoom_out);
        zoomIn.setOnClickListener(zoomInClick);
        zoomOut.setOnClickListener(zoomOutClick);
        mReplyBtn         = (LinearLayout) rootView.findViewById(R.id.email365_reply_btn);
        mReplyAllBtn      = (LinearLayout) rootView.findViewById(R.id.email365_replyall_btn);
        mForwardBtn       = (LinearLayout) rootView.findViewById(R.id.email365_forward_btn);

        setupActionsButtons();

        subjectTextView.setText(email.getSubject());

        dateTime.setText(MelralorDate.getDateOffice365(getContext(), email.getReceivedDateTime(), "dd/MM/yyyy") + " " + MelralorDate.getTimeOffice365(getContext(), email.getReceivedDateTime()));

        fromEmailTextView.setText(email.getFromEmail());
        fromNameTextView.setText(email.getFromName());

        //SET TO
        String toName = "";
        // A single recipient shows its "address" alone. Several are joined with ", " and the last
        // two characters are cut, e.g. a@x and b@y build "a@x, b@y, " and then show "a@x, b@y". An
        // empty list leaves the view as inflated.
        if (email.getToRecipients().size() > 0) {

            if (email.getToRecipients().size() == 1) {
                HashMap<String, String> dataRecipient = (HashMap<String, String>) email.getToRecipients().get(0);
                String emailText = dataRecipient.get("address");
                toNameTextView.setText(emailText);

            } else {
                for (int i = 0; i < email.getToRecipients().size(); i++) {

                    HashMap<String, String> dataRecipient = (HashMap<String, String>) email.getToRecipients().get(i);
                    toName += dataRecipient.get("address") + ", ";
                }
                String names = toName.substring(0, toName.length() - 2);
                toNameTextView.setText(names);
            }

        }

        // CC shows each recipient's "name" rather than its address, using the same join-and-trim
        // as the To list. With no CC recipients, both the CC row and its separator are hidden.
        if (email.getCcRecipients().size() > 0) {

            String names;
            if (email.getCcRecipients().size() == 1) {
                HashMap<String, String> dataRecipient = (HashMap<String, String>) email.getCcRecipients().get(0);
                String emailText = dataRecipient.get("name");
                ccNameTextView.setText(emailText);
            } else {
                String ccName = "";
                for (int i = 0; i < email.getCcRecipients().size(); i++) {

                    HashMap<String, String> dataRecipient = (HashMap<String, String>) email.getCcRecipients().get(i);
                    ccName += dataRecipient.get("name") + ", ";
                }
                names = ccName.substring(0, ccName.length() - 2);
                ccNameTextView.setText(names);
            }
        } else {
            ccLayout.setVisibility(View.GONE);
            ccSeparator.setVisibility(View.GONE);
        }

        String content = email.getBodyContent();

        //Parsing body
        boolean hasImages = hasInlineImages(content);

        // With cid: images and no cached inline attachments, the body loads at once with
        // unresolved images while the attachments are requested. With a cached list, the images
        // are substituted before loading. Without cid: images, the body loads as is.
        if (hasImages && email.getAttachmentsInBody() == null){
            getImagesInBody();
            loadHtmlContent(content);
        } else if (hasImages && email.getAttachmentsInBody() != null){
            loadImagesInBody(email.getAttachmentsInBody());
        } else {
            loadHtmlContent(content);
        }

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        String message_loading = getString(R.string.loading);
        // Indeterminate and not cancelable by the user.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message_loading);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        return rootView;
    }

    //Search images in body
    private boolean hasInlineImages(String content){

        // Exact literal match, so an img tag with another attribute before src, or with single
        // quotes, is not counted as inline.
        String pattern = "<img src=\"cid:";
        int index = content.indexOf(pattern);

        return index > -1;
    }

    //Get images (Inline attachments) in the body content
    private void getImagesInBody(){

        // Asks Graph for every attachment of this message; the task receives the cache key and
        // email id alongside the request.
        String URL = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/attachments", (email.getId()), android.R.attr.id);

        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(URL);

        EmailTask emailTask = new EmailTask(getActivity(), builder);
        emailTask.setKey(key);
        emailTask.setFragment(this);
        emailTask.setEmailId(email.getId());
        emailTask.executeTask("OFFICE365_ACTION_GET_ATTACHMENTS_IN_BODY",null, null);
    }

    //Load images in body
    public void loadImagesInBody(List<AttachmentVO> attachments){

        // Called from onCreateView with the cached list, and public so other code can pass a
        // fetched list.
        String content = email.getBodyContent();
        for (AttachmentVO attachment : attachments){
            // Only the first occurrence of each content id is replaced, and a match at position 0
            // is skipped.
            int index = content.indexOf(attachment.getContentId());
            if (index > 0){

                int endIndex = index + attachment.getContentId().length();
                // Replaces the 4-character "cid:" plus the id, e.g. src="cid:img1@x" with
                // contentType image/png becomes src="data:image/png;base64,<contentByte>".
                int startIndex = index - 4; //"cid:" prefix is 4 characters long

                String firstString = content.substring(0, startIndex);
                String endString   = content.substring(endIndex);

                String contentType = attachment.getContentType();
                String imageString = "data:" + contentType + ";base64,";

                content = firstString + imageString + attachment.getContentByte() + endString;
            }
        }
        // Saving it locally
        email.setBodyContent(content);
        Office365Model.getInstance().persistData();

        loadHtmlContent(content);
    }

    private void loadHtmlContent(String content) {

        // Wide viewport with overview mode fits the page to the screen width. Built-in zoom stays
        // on, but its on-screen controls are hidden in favour of the zoomIn and zoomOut buttons.
        // JavaScript is off.
        WebSettings settings = mNewsDetail.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(false);

        //Building content
        String editedContent= "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<p align=\"justify\"><font face=Montserrat-SemiBold size=\"2\" style=\"color:#9f9e9e;\">" +
                "<style>img{display: inline; height: auto; max-width: 100%;}</style>" + content;

        // The buffer starts from the raw body, so any change comes only from the insertion below.
        StringBuffer sb = new StringBuffer(content);

        try{

            // The viewport meta, font wrapper and image style go right after "<head>" (6
            // characters). A body without a head tag is loaded unchanged.
            int head = content.indexOf("<head>");

            String meta = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                          "<p align=\"justify\"><font face=Montserrat-SemiBold size=\"2\" style=\"color:#9f9e9e;\">" +
                          "<style>img{display: inline; height: auto; max-width: 100%;}</style>";

            if (head >= 0)
                sb.insert((head+6),meta);
        }
        catch (Exception ex){}

        // Null base URL and history URL; the content is loaded as UTF-8 HTML.
        mNewsDetail.loadDataWithBaseURL(null,sb.toString(),"text/html", "utf-8", null);
        // Starts at the smallest allowed scale so the page opens fully zoomed out.
        mNewsDetail.setInitialScale(1);
    }

    //Buttons reply, replyall and forward
    private void setupActionsButtons() {

        // All three action buttons share the same press-dimming listener.
        mReplyBtn.setOnTouchListener(onTouch);
        mReplyAllBtn.setOnTouchListener(onTouch);
        mForwardBtn.setOnTouchListener(onTouch);

        mReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createReply(messageId);

            }
        });

        mReplyAllBtn.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createReplyAll(messageId);

            }
        }));

        mForwardBtn.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createForward(messageId);

            }
        }));

    }

    /**
     * Opens EmailReplyFragment with this email, the reply type, key and content. It is registered
     * with this fragment as target under request code 200 and put on the back stack as
     * REPLY_EMAIL.
     */
    public void loadReplyFragment(String key, int type, String content) {

        try {

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            FragmentMelralor fragment = new EmailReplyFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_EMAIL", email);
            bundle.putInt("com.melralor.type", type);
            bundle.putString("com.melralor.key", key);
            bundle.putString("com.melralor.content", content);

            fragment.setArguments(bundle);

            fragment.setTargetFragment(this, 200);
            transaction.replace(R.id.main_container, fragment);
            transaction.addToBackStack("REPLY_EMAIL");
            transaction.commit();

            // Runs the transaction immediately instead of waiting for the next main-loop pass. Any
            // exception here is reported only as a toast.
            fragmentManager.executePendingTransactions();
        } catch (Exception ex) {

            Toast.makeText(mActivity, getString(R.string.defaultError), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private void markRead(String messageId) {

        updateReadStatus(messageId, "OFFICE365_ACTION_MARK_READ", true);
    }

    /**
     * Sends the unread PATCH and then leaves the detail screen without waiting for the server.
     */
    private void markUnread(String messageId) {

        updateReadStatus(messageId, "OFFICE365_ACTION_MARK_UNREAD",false);
        getFragmentManager().popBackStack();
    }

    private void updateReadStatus(String messageId, String action, boolean status) {

        // Body sent to the server is {"isRead": status}.
        JSONObject rootObject = new JSONObject();

        try {
            rootObject.put("isRead", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The local flag, folder unread state and persisted model are updated right after the
        // request is handed off, whatever its outcome.
        updateMessage(rootObject, action, messageId);

        email.setRead(status);
        // The folder's read state is updated under a fixed model key, using the message's parent
        // folder id.
        Office365Model.getInstance().markUnreadInFolder("com.melralor.dashStudent-FOLDER", email.getParentFolderId(),status);
        Office365Model.getInstance().persistData();
    }

    private void createForward(String messageId) {

        // POST to Graph createForward, which creates a forward draft of the message; the progress
        // dialog goes to the task.
        String URL = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/createForward", messageId);

        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(URL).setMethod("POST");

        EmailTask emailTask = new EmailTask(getActivity(), builder, mProgressDialog);
        emailTask.setFragment(this);

        emailTask.executeTask("OFFICE365_ACTION_CREATE_FORWARD_EMAIL", null, null);
    }

    private void createReply(String messageId) {

        // POST to Graph createReply, which creates a reply draft to the message.
        String URL = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/createReply", messageId);

        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(URL).setMethod("POST");

        EmailTask emailTask = new EmailTask(getActivity(), builder, mProgressDialog);
        emailTask.setFragment(this);
        emailTask.executeTask("OFFICE365_ACTION_CREATE_REPLY_EMAIL", null, null);
    }

    private void createReplyAll(String messageId) {

        // POST to Graph createReplyAll, which creates a reply-all draft addressed to every
        // original recipient.
        String URL = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/createReplyAll", messageId);

        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(URL).setMethod("POST");

        EmailTask emailTask = new EmailTask(getActivity(), builder, mProgressDialog);
        emailTask.setFragment(this);
        emailTask.executeTask("OFFICE365_ACTION_CREATE_REPLY_ALL_EMAIL", null, null);
    }

    private void updateMessage(JSONObject jsonObject, String action, String messageId) {

        // PATCH to the message itself with the given JSON properties. Used by markRead and
        // markUnread with their own action names.
        String URL = String.format("https://graph.microsoft.com/v1.0/me/messages/%s", messageId);

        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(URL).setMethod("PATCH").setBody(jsonObject.toString());

        EmailTask emailTask = new EmailTask(getActivity(), builder);
        emailTask.setFragment(this);
        emailTask.setKey(key);
        emailTask.setEmailId(email.getId());
        emailTask.executeTask(action, null, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_office365_detail, menu);

        // The attachments entry is removed when the message has none.
        if (!email.isHasAttachments()) {
            menu.removeItem(R.id.menu_office365_attachments);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens AttachmentsListFragment with this email and puts it on the back stack as
        // ATTACHMENTS.
        if (id == R.id.menu_office365_attachments) {

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_EMAIL", email);

            AttachmentsListFragment fragment = new AttachmentsListFragment();
            fragment.setArguments(bundle);

            transaction.replace(R.id.main_container, fragment);
            transaction.addToBackStack("ATTACHMENTS");
            transaction.commit();

            fragmentManager.executePendingTransactions();
        }

        else if (id == R.id.menu_office365_mark_unread) {
            markUnread(email.getId());
        } else if (id == R.id.menu_office365_delete) {
            // Inside Deleted Items (case-insensitive match) the message is deleted permanently;
            // anywhere else it is moved to Deleted Items.
            if (folder.equalsIgnoreCase("DELETED ITEMS"))
                deleteEmail(email.getId());
            else moveEmail(email.getId());
        }

        // Every selection, handled or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * DELETE removes the message on the server. It is removed from the local model and the screen
     * is popped at once, without waiting for the task.
     */
    private void deleteEmail(String messageId) {

        String URL = String.format("https://graph.microsoft.com/v1.0/me/messages/%s", messageId);

        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(URL).setMethod("DELETE");

        EmailTask emailTask = new EmailTask(getActivity(), builder);
        emailTask.setFragment(this);
        emailTask.setKey(key);
        emailTask.setEmailId(email.getId());
        emailTask.executeTask("OFFICE365_ACTION_DELETE_MESSAGE", null, null);

        Office365Model.getInstance().deleteEmail(key,messageId);
        getFragmentManager().popBackStack();
    }

    /**
     * Graph move takes a destinationId body and returns the moved message. The task gets the same
     * action name as deleteEmail, and the local removal and back navigation are the same too.
     */
    private void moveEmail(String messageId) {
        String URL = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/move", messageId);

        //Getting the body parameters
        JSONObject json = getRequestBody();

        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(URL).setBody(json.toString()).setMethod("POST");

        EmailTask emailTask = new EmailTask(getActivity(), builder);
        emailTask.setFragment(this);
        emailTask.setKey(key);
        emailTask.setEmailId(email.getId());
        emailTask.executeTask("OFFICE365_ACTION_DELETE_MESSAGE", null, null);

        Office365Model.getInstance().deleteEmail(key,messageId);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed and paused together with the fragment; the null check covers
        // calls before the view is created.
        isVisible = true;

        if (mNewsDetail != null) {
            mNewsDetail.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;

        if (mNewsDetail != null) {
            mNewsDetail.onPause();
        }
    }

    /**
     * "deleteditems" is the Graph well-known name for the Deleted Items folder, so no folder id
     * lookup is needed.
     */
    private JSONObject getRequestBody() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("destinationId", "deleteditems");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //Fetching attachments for Forward
    public void fetchAttachment(String key, int sdqcode, String provider){

        // $select limits the attachment list to metadata plus isInline, leaving out the content
        // bytes. The list is cached under "ATTACHMENTS_FWD-" plus the message id, and forceRefresh
        // is set.
        String URL = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/attachments?$select=id,name,size,contentType,isInline", email.getId());

        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(URL);
        EmailTask emailTask = new EmailTask(getActivity(), builder);
        emailTask.setKey("ATTACHMENTS_FWD-" + email.getId());
        emailTask.setForceRefresh(true);
        emailTask.setFragment(this);
        // key, sdqcode and provider are passed through to the task unchanged.
        emailTask.setMessageid(key, sdqcode,provider);
        emailTask.executeTask("OFFICE365_ACTION_GET_ATTACHMENTS_FORWARD", null, null);

    }

    //Get Attachment from server for Forward
    public void getAttachmentFromServer(String id, boolean navigation, String key, int sdqcode, String provider ) {

        // Requests one attachment by id, under the same ATTACHMENTS_FWD cache key as
        // fetchAttachment. The progress dialog and navigation flag go to the task.
        String URL = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/attachments/%s", email.getId(), id);

        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(URL);

        EmailTask emailTask = new EmailTask(getActivity(), builder, mProgressDialog);
        emailTask.setKey("ATTACHMENTS_FWD-" + email.getId());
        emailTask.setNavigation(navigation);
        emailTask.setMessageid(key, sdqcode, provider);
        emailTask.setFragment(this);
        emailTask.executeTask("OFFICE365_ACTION_DOWNLOAD_ATTACHMENT_FORWARD", null, null);
    }

    /**
     * WebViewClient subclass whose onReceivedError override has an empty body.
     */
    class WebViewClientMelralor extends WebViewClient{

        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {

        }
    }

}
