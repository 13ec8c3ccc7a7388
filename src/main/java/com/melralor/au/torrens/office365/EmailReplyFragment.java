/*
 * Builds and sends a reply, reply-all or forward of an Office 365 message. It shows the quoted
 * original in a WebView, takes new text from a rich text editor, and collects recipients and
 * attachments. The email, the type and the draft key come from the fragment arguments, and
 * loadEmailData rewrites the quoted HTML into stringBuffer. On send, getHtml reads the editor
 * asynchronously and updateEmail validates the fields. It then merges the new text into
 * stringBuffer and PATCHes the draft identified by key through an EmailTask. checkAttachments and
 * sendEmail take a message id: they upload attachments one POST each, or with none go straight to
 * the send call. Attachments live in the FileManager singleton, the unsent editor HTML is kept in
 * SharedPreferences under "savedHtml", and several static fields are shared with static helpers
 * such as updateAttachments and countAttachments.
 */
package com.melralor.au.torrens.office365;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.office365.model.AttachmentVO;
import com.melralor.au.torrens.office365.model.EmailVO;
import com.melralor.au.torrens.office365.model.Office365Model;
import com.melralor.au.torrens.office365.network.Office365RequestManager;
import com.melralor.au.torrens.office365.oauth.AuthenticationManager;
import com.melralor.au.torrens.utils.PasteEditTextLister;
import com.melralor.au.torrens.utils.PasteEditTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dankito.richtexteditor.android.RichTextEditor;
import net.dankito.richtexteditor.android.toolbar.AllCommandsEditorToolbar;
import net.dankito.richtexteditor.callback.GetCurrentHtmlCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that edits and sends a reply, reply-all or forward, depending on the integer type
 * passed in its arguments.
 */
public class EmailReplyFragment extends FragmentMelralor {

    LinearLayout mLinearAttachementList;
    /**
     * Static so the static countAttachments can reach the badge; it is only set once onCreateView
     * has run, and the last created instance's view wins.
     */
    private static TextView attachCount;
    EmailActivity mActivity;
    /**
     * Values of the "com.melralor.type" argument, which picks the title, the prefilled fields, the
     * Graph endpoint and the discard rules.
     */
    public static final int TYPE_REPLY = 0;
    public static final int TYPE_REPLY_ALL = 1;
    public static final int TYPE_FORWARD = 2;
    private EditText mEmailTo;
    private EditText mEmailCC;
    private EditText mEmailCCO;
    private EditText mEmailSubject;
    private PasteEditTextView mEmailBody;
    private WebView mEmailOldBody;
    /**
     * Static so updateAttachments can build the "ATTACHMENTS_FWD-" key from its id without an
     * instance.
     */
    private static EmailVO email;
    private ActionBar mActionBar;
    private ProgressDialog mProgressDialog;
    /**
     * Id of the draft message that updateEmail PATCHes and that every EmailTask here is given
     * through setKey.
     */
    public static String key;
    public static boolean isVisible = false;
    public String content;
    // Reply
    private LinearLayout mReplyBtn;
    private ImageView mReplyIcon;
    // Reply All
    private LinearLayout mReplyAllBtn;
    private ImageView mReplyAllIcon;
    // Forward
    private LinearLayout mForwardBtn;
    private ImageView mForwardIcon;
    private ImageView mAddContact;
    private ImageView mAddCC;
    private ImageView mAddCCO;
    private LinearLayout mSend;
    /**
     * Filled by the validators from the To, CC and BCC fields and read by the getRequestBody
     * overloads, so a validator must run before a request body is built.
     */
    private JSONArray toRecipientsArray;
    private JSONArray ccRecipientsArray;
    private JSONArray bccRecipientsArray;
    /**
     * One shared builder reused by showAlert, which resets both buttons on each call so settings
     * from one alert don't carry into the next.
     */
    private AlertDialog.Builder alert;
    private int type;
    /**
     * True once the attachment list has been opened from this screen, which stops
     * updateAttachments from adding the forwarded attachments a second time.
     */
    private static boolean fromAttachment;
    protected View mView;
    private RichTextEditor editor;
    private AllCommandsEditorToolbar editorToolbar;
    private View view;
    public SharedPreferences sharedPref;
    /**
     * Quoted original HTML as rewritten by loadEmailData; updateEmail copies it and inserts the
     * new text, so it must be filled before a send.
     */
    public StringBuffer stringBuffer;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance starts with fromAttachment false, so forwarded attachments are added
        // again for a fresh reply screen.
        fromAttachment = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fromAttachment = false;
        // sharedPref is only set in onCreateView, so if the view was never created the edit throws
        // and the catch swallows it; otherwise the saved draft HTML is blanked so the next reply
        // starts empty.
        try {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("savedHtml", "");
            editor.commit();
        }
        catch (Exception e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.office365_reply_email, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        isVisible = true;
        // The cast requires the host to be EmailActivity; any other activity throws
        // ClassCastException here.
        mActivity = (EmailActivity) getActivity();
        sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        mActivity.setSubtitle(null);
        mEmailTo = (EditText) view.findViewById(R.id.office365_new_email_to);
        mEmailCC = (EditText)view.findViewById(R.id.office365_new_email_cc);
        mEmailCCO = (EditText)view.findViewById(R.id.office365_new_email_cco);
        mEmailSubject = (EditText)view.findViewById(R.id.office365_new_email_subject);
        mEmailBody = (PasteEditTextView) view.findViewById(R.id.office365_new_email_body);
        mEmailOldBody = (WebView) view.findViewById(R.id.office365_new_email_old_body);
        mAddContact = (ImageView) view.findViewById(R.id.office365_new_email_add_contact);
        mAddCC = (ImageView) view.findViewById(R.id.office365_new_email_add_cc);
        mAddCCO = (ImageView) view.findViewById(R.id.office365_new_email_add_cco);
        attachCount = view.findViewById(R.id.office365_badge_text);
        ImageView mAttachImage = (ImageView) view.findViewById(R.id.email365_attached_icon);
        mAttachImage.setImageResource(R.drawable.atachment);
        mLinearAttachementList = (LinearLayout) view.findViewById(R.id.email365_attached_btn);

        mEmailBody.addListener(new PasteEditTextLister() {
            @Override
            public void onUpdate() {

            }
        });

        ImageView attachImage = view.findViewById(R.id.email365_resend_icon);
        attachImage.setImageResource(R.drawable.ic_forward_black_24dp);

        mAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument selects the field the contact list fills: 0 for To, 1 for CC
                // and 2 for BCC, matching the three icons.
                loadContactList(0, mEmailTo.getText().toString().trim());
            }
        });


        mAddCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContactList(1, mEmailCC.getText().toString().trim());
            }
        });

        mAddCCO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContactList(2, mEmailCCO.getText().toString().trim());
            }
        });
        mSend = (LinearLayout) view.findViewById(R.id.email365_send_btn);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the asynchronous HTML read, and the actual send
                // continues in updateEmail once the editor returns its HTML.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                getHtml();
            }
        });

        mLinearAttachementList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAttachmentList();
            }
        });

        setupAlert();
        setupProgressDialog();

        // All four arguments are read before loadEmailData, which depends on type and email being
        // set.
        email = (EmailVO) getArguments().get("KEY_EMAIL");
        type = getArguments().getInt("com.melralor.type");
        key = getArguments().getString("com.melralor.key");
        content = getArguments().getString("com.melralor.content");

        loadEmailData(content);

        setHasOptionsMenu(true);

        editor = (RichTextEditor) view.findViewById(R.id.editor);

        editorToolbar = (AllCommandsEditorToolbar) view.findViewById(R.id.editorToolbar);
        // The toolbar must be bound to the editor before it can apply its formatting commands.
        editorToolbar.setEditor(editor);

        SharedPreferences sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        // Restores the draft that saveHtml stored before the attachment list was opened; an empty
        // string gives an empty editor.
        String html = sharedPref.getString("savedHtml", "");
        editor.setHtml(html);

        editor.setEditorFontSize(12);
        // 4 dp converted to pixels, e.g. density 2.0 gives 8 px of padding around the editor text.
        float pixels = getResources().getDisplayMetrics().density * 4;
        editor.setPadding((int) pixels);

        mView = view;
        return mView;
    }

    public static void updateAttachments() {
        // Reads the original's attachments stored under "ATTACHMENTS_FWD-" plus the message id;
        // email must already be set by onCreateView.
        List<AttachmentVO> attachments = Office365Model.getInstance().getAttachmentsList("ATTACHMENTS_FWD-" + email.getId());
        // Only copies them when the user has not yet been to the attachment list, so coming back
        // from it does not add the same files twice.
        if (!fromAttachment){

            for (int i = 0; i < attachments.size(); i++) {
                try {
                    // Decodes only to learn the byte size: every 4 Base64 characters give 3 bytes.
                    // An attachment whose content fails to decode is skipped by the empty catch.
                    byte[] contentBytes = Base64.decode(attachments.get(i).getContentByte(), Base64.DEFAULT);
                    AttachmentVO newAtt = new AttachmentVO();
                    // An empty path marks a forwarded attachment; getAttachmentsList leaves such
                    // entries out of the JSON it builds.
                    newAtt.setPath("");
                    newAtt.setSize(contentBytes.length);
                    newAtt.setName(attachments.get(i).getName());
                    newAtt.setContentByte(attachments.get(i).getContentByte());
                    addAttachment(newAtt);
                } catch (Exception exception) {
                }
            }
        }

        // With the second argument false the count passed in is ignored, and the badge shows
        // FileManager's total instead.
        countAttachments(attachments.size(), false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private static void addAttachment(AttachmentVO attachmentVO) {
        FileManager.getInstance().addFile(attachmentVO);
    }

    private void setupAlert() {
        // Non-cancelable with a plain OK button by default; showAlert replaces the buttons per
        // message.
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(getString(R.string.ok), null);
        alert.setCancelable(false);
    }

    private void setupProgressDialog() {
        // Indeterminate and non-cancelable, and passed to every EmailTask, so the user cannot
        // dismiss it while a request is running.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    private void loadEmailData(String content) {
        WebSettings webSettings = mEmailOldBody.getSettings();
        // Wide viewport with overview mode lets the quoted HTML scale to the screen width instead
        // of rendering at desktop width.
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        try{
            String oldContent = content;
            // 6 is the length of "<head>", so the viewport meta, font wrapper and image style go
            // directly after the opening head tag, or at the start when there is no head tag.
            int headermatcher = oldContent.indexOf("<head>");
            // Example: with content "<html><head>..." the head tag starts at 6, so the block goes
            // in at 12, right after "<head>".
            stringBuffer = new StringBuffer(oldContent);
            stringBuffer.insert(headermatcher < 0 ? 0 : headermatcher + 6, "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" + "<p align=\"justify\"><font face=Montserrat-SemiBold size=\"2\" style=\"color:#9f9e9e;\">" + "<style>img{display: inline; height: auto; max-width: 100%;}</style>");
            // move the "Sent:" line to the end of the header block as "Date and time:"
            int sentMatcher = stringBuffer.toString().indexOf("<b>Sent:");
            String text = "";
            int startindex = 0;
            int endindex = 0;
            startindex = sentMatcher;
            // findEndindexSent returns the start of the next "br>", and +3 takes the end past it.
            // With "<b>Sent:</b> x<br>" the slice covers the whole line including its break tag.
            endindex = findEndindexSent(stringBuffer.toString(), startindex) + 3;
            text = stringBuffer.toString().substring(startindex, endindex);
            text = text.replace("Sent:", "Date and time:");
            // The Sent line is cut from its place and reinserted below, so the indexes found above
            // are only valid before this replace.
            stringBuffer.replace(startindex, endindex, "");
            // The relabelled line and a divider go in before the first </font> left in the buffer.
            int finalIndex = stringBuffer.toString().indexOf("</font>");
            stringBuffer.insert(finalIndex, "<br>" + text + "<br>_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _");
        }catch (Exception e){
            // Any failure, such as no "<b>Sent:" line (index -1 makes substring throw), falls back
            // to the raw content, which also drops the inserted viewport and style block.
            stringBuffer = new StringBuffer(content);
        }

        // A null base URL with inline data means relative links or images in the original have
        // nothing to resolve against.
        mEmailOldBody.loadDataWithBaseURL(null, stringBuffer.toString(), "text/html", "utf-8", null);
        // Reply and reply-all lock the To field to the original sender; forward clears it and
        // leaves it editable.
        if (type == TYPE_REPLY) {
            callGA("EMAIL REPLY");
            mActivity.setTitle(getString(R.string.office365_reply_title).toUpperCase() + "  ");
            mEmailTo.setFocusable(false);
            mEmailTo.setFocusableInTouchMode(false);
            mEmailTo.setClickable(false);
            mEmailTo.setText(email.getFromEmail());
            mEmailSubject.setText("RE: " + email.getSubject());
        } else if (TYPE_REPLY_ALL == type) {
            callGA("EMAIL REPLY ALL");
            mActivity.setTitle(getString(R.string.office365_reply_all_title).toUpperCase() + "  ");
            mEmailTo.setFocusable(false);
            mEmailTo.setFocusableInTouchMode(false);
            mEmailTo.setClickable(false);
            mEmailTo.setText(email.getFromEmail());
            mEmailSubject.setText("RE: " + email.getSubject());
            // Reply-all also copies the original CC list into the CC field; the To field stays as
            // the sender only.
            mEmailCC.setText(getRecipients(email.getCcRecipients()));
        } else if (TYPE_FORWARD == type) {
            callGA("EMAIL FORWARD");
            mActivity.setTitle(getString(R.string.office365_forward_title).toUpperCase() + "  ");
            mEmailTo.setFocusable(true);
            mEmailTo.setFocusableInTouchMode(true);
            mEmailTo.setClickable(true);
            mEmailTo.setText("");
            mEmailSubject.setText("FWD: " + email.getSubject());
        }
    }

    private String getRecipients(List<HashMap<String, String>> recipients) {
        String stringRecp = "";
        for (HashMap<String, String> recp : recipients) {
            stringRecp += recp.get("address") + ", ";
        }
        return stringRecp;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Refreshes the badge from FileManager, which may have changed while the attachment list
        // was showing.
        countAttachments(0, false);
        if(mEmailOldBody != null) {
            // The WebView is resumed and paused with the fragment so its page timers and scripts
            // follow the lifecycle.
            mEmailOldBody.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = true;
        if(mEmailOldBody != null) {
            mEmailOldBody.onPause();
        }
    }

    /**
     * Dims a view to half opacity while pressed and restores it on release or cancel.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                v.setAlpha(0.5f);
            } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                v.setAlpha(1f);
            }
            // Returning false leaves the event unconsumed, so click listeners on the same view
            // still fire.
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_office365_send, menu);
        final MenuItem menuItem = menu.findItem(R.id.menu_office365_send_title);

        // The menu item uses a Button as its action view. Such a view takes its own clicks, so the
        // listener below forwards them to onOptionsItemSelected.
        Button sendBtn = (Button) menuItem.getActionView();
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Bold.ttf");
        sendBtn.setTypeface(font);
        int pixel= 100;
        int height = 25;
        // Converts 100 dp by 25 dp to pixels; at density 2.0 the button becomes 200 by 50 px.
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, getResources().getDisplayMetrics());
        int hpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        sendBtn.setLayoutParams(new LinearLayout.LayoutParams(px, hpx));
        Drawable sendBackground = getResources().getDrawable(R.drawable.send);
        sendBtn.setBackground(sendBackground);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.menu_office365_send_title:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                getHtml();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a Graph reply, replyAll or forward call with a "comment" payload, choosing the
     * endpoint and the task tag from type. The tag defaults to the reply one.
     */
    private void createEmail() {
        String to = mEmailTo.getText().toString().trim();
        String body = mEmailBody.getText().toString();

        if (validator(to, body)) {

            JSONObject requestBody = getRequestBody(body);

            String url = "";
            String tag = "OFFICE365_ACTION_REPLY_EMAIL";
            if (type == TYPE_REPLY) {
                url = "https://graph.microsoft.com/v1.0/me/messages/%s/reply";
            } else if (TYPE_REPLY_ALL == type) {
                url = "https://graph.microsoft.com/v1.0/me/messages/%s/replyAll";
                tag = "OFFICE365_ACTION_REPLY_ALL_EMAIL";
            } else if (TYPE_FORWARD == type) {
                url = "https://graph.microsoft.com/v1.0/me/messages/%s/forward";
                tag = "OFFICE365_ACTION_FORWARD_EMAIL";
            }
            // Fills the %s with the original message id, e.g. ".../messages/ABC/reply".
            url = String.format(url, email.getId());

            Office365RequestManager.Builder builder = new Office365RequestManager
                    .Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                    .setRequestUrl(url)
                    .setMethod("POST")
                    .setBody(requestBody.toString());

            // The task receives this fragment, the builder and the shared progress dialog. The tag
            // tells it which action it is running.
            EmailTask task = new EmailTask(getActivity(), builder, mProgressDialog);
            task.setFragment(this);
            task.executeTask(tag, null, null);
        }
    }

    /**
     * The editor hands back its HTML through a callback, so everything after the read happens in
     * updateEmail rather than here.
     */
    private void getHtml(){
        editor.getCurrentHtmlAsync(new GetCurrentHtmlCallback() {
            @Override
            public void htmlRetrieved(@NonNull String html) {
                updateEmail(html);
            }
        });
    }

    /**
     * Stores the current editor HTML under "savedHtml" so onCreateView can restore it when this
     * view is recreated. onDestroy blanks it again.
     */
    private void saveHtml(){
        editor.getCurrentHtmlAsync(new GetCurrentHtmlCallback() {
            @Override
            public void htmlRetrieved(@NonNull String html) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("savedHtml", html);
                // Commit the edits!
                editor.commit();
            }
        });
    }

    /**
     * Reads the editor HTML first because the discard decision depends on whether the editor is
     * empty.
     */
    private void getHtmlforDiscard(){
        editor.getCurrentHtmlAsync(new GetCurrentHtmlCallback() {
            @Override
            public void htmlRetrieved(@NonNull String html) {
                showDiscardMessageAlert(html);
            }
        });
    }

    /**
     * Validates all fields, then turns the quoted HTML plus the new text into a full message body
     * for the draft.
     */
    private void updateEmail(String body) {
        String to = mEmailTo.getText().toString().trim();
        String subject = mEmailSubject.getText().toString().trim();
        String cc = mEmailCC.getText().toString().trim();
        String bcc = mEmailCCO.getText().toString().trim();

        if (validator(to, subject, body, cc, bcc)) {
            // insert the new text right after the opening <body> tag of the quoted message
            int matcherone = printMatches(stringBuffer.toString(), "<body");
            int i = findEndindex(stringBuffer.toString(), matcherone);
            // This works on a copy of stringBuffer, so the quoted HTML built by loadEmailData
            // becomes the outgoing body. loadEmailData must have run before this.
            StringBuffer outgoing = new StringBuffer(stringBuffer);
            // i is the index of the '>' that closes the body tag, so i + 1 puts the new text right
            // after it. Example: "<html><body style=x>" gives 19, and the text goes in at 20.
            outgoing.insert(i + 1, body + "</br></br>");
            JSONObject requestBody = getRequestBody(subject, outgoing.toString());
            // PATCHes the draft identified by key; what happens after the update is up to
            // EmailTask and its OFFICE365_ACTION_UPDATE_MESSAGE handling.
            updateMessage(requestBody, "OFFICE365_ACTION_UPDATE_MESSAGE", key);
        }
    }



    /**
     * Payload for the Graph reply, replyAll and forward actions: the typed text as "comment" plus
     * toRecipients, and attachments only when there are any.
     */
    private JSONObject getRequestBody(String comment) {
        JSONObject body = new JSONObject();
        try {
            // * * * * * checks the newly added files and adds it to the attachments * * * * //
            JSONArray attachments = getAttachmentsList();
            if (attachments.length() > 0) {
                body.put("attachments", attachments);
            }
            body.put("comment", comment);
            body.put("toRecipients", toRecipientsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
    /**
     * Payload for updating the draft: the first argument is the subject and the second the full
     * HTML body, sent with contentType "Html".
     */
    private JSONObject getRequestBody(String comment , String bodyHtml) {
        JSONObject body = new JSONObject();
        try {
            body.put("subject" , comment);
            JSONObject contentBody = new JSONObject();
            contentBody.put("contentType" , "Html");
            contentBody.put("content" , bodyHtml);
            body.put("body" , contentBody);
            body.put("toRecipients", toRecipientsArray);
            // CC and BCC are left out when the validator set them to null or they are empty, so a
            // PATCH does not send empty recipient lists.
            if(ccRecipientsArray != null && ccRecipientsArray.length() > 0) {
                body.put("ccRecipients", ccRecipientsArray);
            }
            if(bccRecipientsArray != null && bccRecipientsArray.length() > 0) {
                body.put("bccRecipients", bccRecipientsArray);
            }
            // Only files with a non-empty path are included, so forwarded attachments are not sent
            // again here.
            JSONArray attachments = getAttachmentsList();
            if (attachments.length() > 0) {
                body.put("attachments", attachments);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Sends requestBody as a PATCH to /me/messages/{messageId}. The action string becomes the
     * EmailTask tag, and the task also gets key and the original email id.
     */
    private void updateMessage(JSONObject requestBody, String action, String messageId) {
        String url = String.format("https://graph.microsoft.com/v1.0/me/messages/%s", messageId);
        Office365RequestManager.Builder builder = new Office365RequestManager
                .Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(url)
                .setMethod("PATCH")
                .setBody(requestBody.toString());
        EmailTask task = new EmailTask(getActivity(), builder, mProgressDialog);
        task.setFragment(this);
        task.setKey(key);
        task.setEmailId(email.getId());
        task.executeTask(action, null, null);
    }

    /**
     * Clears the shared file and contact lists before posting the send request, so the next
     * compose starts empty.
     */
    public void sendEmail(String messageId) {
        FileManager.getInstance().clearFiles();
        ContactManager.getInstance().clear();
        String url = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/send", messageId);
        JSONObject object = new JSONObject();
        Office365RequestManager.Builder builder = new Office365RequestManager
                .Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(url)
                .setMethod("POST")
                .setBody(object.toString());
        EmailTask task = new EmailTask(getActivity(), builder, mProgressDialog);
        task.setFragment(this);
        task.setKey(key);
        task.setEmailId(email.getId());
        task.executeTask("OFFICE365_ACTION_SEND_MESSAGE", null, null);
    }

    /**
     * Uploads each new local attachment to the draft with its own POST to the attachments
     * endpoint; with none it calls sendEmail directly.
     */
    public void checkAttachments(String messageId) {
        // The $select query limits the returned attachment fields to id, name, size, contentType
        // and isInline.
        String attachUrl = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/attachments?$select=id,name,size,contentType,isInline", messageId);
        JSONArray attachments = getAttachmentsList();

        if (attachments.length() > 0) {
            for (int i = 0; i < attachments.length(); i++) {
                String jsonObj = "";
                try {
                    if (attachments.length() > 0)
                        jsonObj = attachments.getJSONObject(i).toString();
                } catch (JSONException ignored) {}
                Office365RequestManager.Builder builder = new Office365RequestManager
                        .Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                        .setRequestUrl(attachUrl)
                        .setMethod("POST")
                        .setBody(jsonObj);
                        // Only the task for the last attachment gets navigation true, e.g. with
                        // three files the task at index 2.
                        boolean isLast = (i == attachments.length() - 1) ? true : false;
                EmailTask task = new EmailTask(getActivity(), builder, mProgressDialog);
                task.setFragment(this);
                task.setKey(key);
                task.setMessageid(messageId);
                task.setNavigation(isLast);
                task.executeTask("OFFICE365_ACTION_ADD_ATTACHMENTS", null, null);
            }
        } else {
            sendEmail(messageId);
        }
    }

    private JSONArray getRecipientArray(String recipient) {
        JSONArray toRecipientsArr = new JSONArray();
        String[] toRecipients = recipient.split(",");
        try {
            for (String emailAddress : toRecipients) {
                JSONObject objectArray = new JSONObject();
                JSONObject toEmail = new JSONObject();
                toEmail.put("address", emailAddress.trim());
                objectArray.put("emailAddress", toEmail);
                toRecipientsArr.put(objectArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toRecipientsArr;
    }

    /**
     * Two-field check used by createEmail: To must be non-empty and every address valid, then the
     * plain body must be non-blank. It sets toRecipientsArray as a side effect.
     */
    private boolean validator(String to, String body) {
        if (to.trim().isEmpty()) {
            showAlert(getString(R.string.office365_error_empty_email), 0, null);
            return false;
        }
        toRecipientsArray = getRecipientArray(to);
        if (!validateEmails(toRecipientsArray)) return false;

        if (body.trim().isEmpty()) {
            showAlert(getString(R.string.office365_error_empty_body), 0, null);
            return false;
        }
        return true;
    }

    /**
     * Checks each address against Android's Patterns.EMAIL_ADDRESS and stops at the first one that
     * fails, naming it in the alert. An entry that cannot be read as JSON is logged and skipped.
     */
    private boolean validateEmails(JSONArray toRecipients) {
        int maxChecks = toRecipients.length();
        for (int i = 0; i < maxChecks; i++) {
            try {
                String address = toRecipients.getJSONObject(i).getJSONObject("emailAddress").getString("address");
                if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                    showAlert(String.format(getString(R.string.office365_error_invalid_email), address), 0, null);
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * cancel is a string resource id for the negative button, and 0 removes it. A listener
     * replaces the OK button with an accept button that runs it.
     */
    private void showAlert(String message, int cancel, DialogInterface.OnClickListener listener) {
        if (cancel > 0) {
            alert.setNegativeButton(cancel, null);
        } else {
            alert.setNegativeButton(null, null);
        }
        if(listener!=null){
            alert.setPositiveButton(R.string.accept, listener);
        }else{
            alert.setPositiveButton(getString(R.string.ok), null);
        }
        alert.setMessage(message);
        alert.show();
    }

    /**
     * No trimming, so a field holding only spaces counts as non-empty.
     */
    private boolean isTextViewEmpty(TextView view) {
        return view.getText().toString().isEmpty();
    }

    // true when the editor only holds its empty paragraph (a zero-width space)
    private boolean isTextEmpty(String view) {
        try {
            // URL-encoding turns the invisible character into plain text that can be compared. An
            // encoding failure counts as not empty.
            if (URLEncoder.encode(view,"utf-8").equalsIgnoreCase("%3Cp%3E%E2%80%8B%3C%2Fp%3E"))
                return true;
            else
                return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Entry point for leaving the screen; the decision continues asynchronously once the editor
     * returns its HTML.
     */
    public void showDiscardMessageAlert(){
        getHtmlforDiscard();
    }

    public void showDiscardMessageAlert(String html) {
        if ((TYPE_REPLY == type) || (TYPE_REPLY_ALL == type)) {
            // A reply with an empty editor and no attached files closes without asking. Anything
            // typed or attached asks for confirmation first.
            if (isTextEmpty(html) && FileManager.getInstance().getTotalItems() <=0){
                FileManager.getInstance().clearFiles();
                getFragmentManager().popBackStack();
            } else {
                DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            FileManager.getInstance().clearFiles();
                            ContactManager.getInstance().clear();
                            getFragmentManager().popBackStack();
                        } catch (Exception exception) {
                        }
                    }
                };
                showAlert(getString(R.string.office365_msg_discard_message), R.string.cancel, mDialogListener);
            }
        } else if (TYPE_FORWARD == type) {
            // A forward closes without asking only when To, the editor and the file list are all
            // empty.
            if (isTextViewEmpty(mEmailTo) && isTextEmpty(html) && FileManager.getInstance().getTotalItems() <=0) {
                FileManager.getInstance().clearFiles();
                getFragmentManager().popBackStack();
            } else {
                DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileManager.getInstance().clearFiles();
                        ContactManager.getInstance().clear();
                        getFragmentManager().popBackStack();
                    }
                };
                showAlert(getString(R.string.office365_msg_discard_message), R.string.cancel, mDialogListener);
            }
        }
    }

    /**
     * Reports a sent result: result code 200 on the activity and a direct onActivityResult call on
     * the target fragment, which must have been set beforehand.
     */
    public void goBack() {
        Intent data = new Intent();
        getActivity().setResult(200,data);
        // The extra is added after setResult, but it is the same Intent object the activity holds,
        // so the result still carries it.
        data.putExtra("SEND_EMAIL_CODE", 200);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        try {
            // Two pops remove two back-stack entries, this screen and the one below it. Failures
            // are ignored.
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
        } catch (Exception e) {
        }
    }

    private void callGA(String label) {
        MelralorApplication melralorApplication = MelralorApplication.getInstance();
        melralorApplication.sendTracker(getActivity(), label);
    }

    /**
     * Saves the draft HTML, drops focus and the keyboard, then replaces this fragment with the
     * attachment list under the "ATTACH_FILE" back-stack name.
     */
    private void loadAttachmentList() {
        saveHtml();
        editor.clearFocus();
        hideKeyboardFrom(getActivity(), editor);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        args.putSerializable("KEY_EMAIL", email);
        EmailNewAttachListFragment fragment = new EmailNewAttachListFragment();
        fragment.setArguments(args);

        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.addToBackStack("ATTACH_FILE");
        fragmentTransaction.commit();
        // Runs the commit at once instead of later on the main loop, so the attachment list is in
        // place before the flag below is set.
        fragmentManager.executePendingTransactions();
        // Marks that the list was opened, so updateAttachments will not re-add the original's
        // files on return.
        fromAttachment = true;
    }



    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows or hides the attachment badge. With setManually false the count comes from FileManager
     * and totalItems is ignored; with true, totalItems is shown as is. Zero or less hides it.
     */
    public static void countAttachments(int totalItems, boolean setManually) {
        int total = 0;
        if (!setManually) {
            total = FileManager.getInstance().getTotalItems();
        } else {
            total = totalItems;
        }
        if (total > 0) {
            attachCount.setVisibility(View.VISIBLE);
            attachCount.setText(String.valueOf(total));
        } else {
            attachCount.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the FileManager files with a non-empty path into Graph fileAttachment objects
     * holding the name and the Base64 content.
     */
    private JSONArray getAttachmentsList(){
        JSONArray attachmentsArray =  new JSONArray();
        List<AttachmentVO> attachments = FileManager.getInstance().getFiles();
        if (attachments.size() > 0){
            for (AttachmentVO attachment: attachments){
                try {
                    JSONObject attachAux = new JSONObject();
                    if (!attachment.getPath().equals("")){
                        attachAux.put("@odata.type", "#microsoft.graph.fileAttachment");
                        attachAux.put("name", attachment.getName());
                        attachAux.put("contentBytes", attachment.getContentByte());
                        attachmentsArray.put(attachAux);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return attachmentsArray;
    }

    /**
     * Full check used before the draft update: To is required and validated, and CC and BCC are
     * validated only when filled. Non-forward types also need a non-empty editor body.
     */
    private boolean validator(String to, String subject, String body, String cc, String bcc) {
        if (to.trim().isEmpty()) {
            showAlert(getString(R.string.office365_error_empty_email), 0, null);
            return false;
        }
        toRecipientsArray = getRecipientArray(to);
        if (!validateEmails(toRecipientsArray)) return false;

        // Reset first, so CC or BCC left over from an earlier attempt are not sent after the user
        // clears those fields.
        ccRecipientsArray = null;
        bccRecipientsArray = null;
        if (!cc.isEmpty()) {
            ccRecipientsArray = getRecipientArray(cc);
            if (!validateEmails(ccRecipientsArray)) return false;
        }

        if (!bcc.isEmpty()) {
            bccRecipientsArray = getRecipientArray(bcc);
            if (!validateEmails(bccRecipientsArray)) return false;
        }
        // Forwards may go out with no new text. Replies are rejected when the body is blank or
        // only the editor's empty paragraph.
        if(TYPE_FORWARD!= type) {
            try {
                if (body.trim().isEmpty() || URLEncoder.encode(body, "utf-8").equalsIgnoreCase("%3Cp%3E%E2%80%8B%3C%2Fp%3E")) {
                    showAlert(getString(R.string.office365_error_empty_subject), 0, null);
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the contact picker for field type 0, 1 or 2 and passes the draft key and the current
     * field text as "email", so the picker knows what is already chosen.
     */
    private void loadContactList(int type, String alreadySelected) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        ContactListFragment fragment = new ContactListFragment();
        Bundle args = new Bundle();
        args.putString("com.melralor.key", key);
        args.putInt("com.melralor.type", type);
        args.putString("email", alreadySelected);
        fragment.setArguments(args);

        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.addToBackStack("CONTACT_LIST");
        fragmentTransaction.commit();
        // Makes the replace happen now instead of at the next main-loop pass.
        fragmentManager.executePendingTransactions();
    }

    // returns the end index of the last match, or 0 if there is none
    public int printMatches(String text, String regex) {
        // "<body" has no special regex characters, so it matches literally. With no match the
        // result is 0, and findEndindex then finds the first '>' in the text.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        int count = 0;
        while (matcher.find()) {
            count = matcher.end();
        }
        return count;
    }
    /**
     * Index of the first '>' at or after index, or -1 when there is none.
     */
    public int findEndindex(String text , int  index){
        return text.indexOf(">",index);
    }

    /**
     * Finds "br>", which matches both "<br>" and "</br>", and returns the index of its 'b'. The
     * caller adds 3 to reach past it.
     */
    public int findEndindexSent(String text , int  index){
        return text.indexOf("br>",index);
    }

    /**
     * WebView that keeps touch gestures for itself, so an enclosing scroll container does not take
     * over scrolling inside the page.
     */
    public class CustomWebview extends WebView {

        public CustomWebview(Context context) {
            super(context);
        }

        public CustomWebview(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CustomWebview(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * Runs on every touch event, so the parent is told again at the start of each gesture not
         * to intercept it.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Disallow ScrollView to intercept touch events.
            this.requestDisallowInterceptTouchEvent(true);

            // Handle WebView touch events.
            return super.onTouchEvent(ev);
        }
    }
}
