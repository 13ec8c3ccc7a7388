/*
 * Builds a reply or reply-all form for a selected course message and sends it through
 * MessageBBTask. onCreateView reads the fragment arguments and pre-fills a rich-text editor with a
 * quoted header and the earlier message body. It also pre-fills the subject and the recipient
 * line. The send link and the action-bar send button both fetch the editor's HTML asynchronously
 * and hand it to sendMessage. sendMessage checks the subject and body, then packs stored user data
 * and the reply fields into a map for the task. The static dialog fields and visibility flag are
 * set up in onCreateView, toggled on pause and resume, and cleared when the view is destroyed.
 */
package com.melralor.au.torrens.messagebb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.messagebb.model.MessageBBVO;
import com.melralor.au.torrens.participant.ParticipantActivity;
import com.melralor.au.torrens.participant.model.ParticipantVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.dankito.richtexteditor.android.RichTextEditor;
import net.dankito.richtexteditor.android.toolbar.AllCommandsEditorToolbar;
import net.dankito.richtexteditor.callback.GetCurrentHtmlCallback;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBBReplyFragment extends FragmentMelralor {
    private CourseVO course;
    private EditText mTitle;
    LinearLayout sendLinear;
    private MessageBBVO messageSelected;
    MessageBBActivity activity;
    /**
     * Holds the "reply" argument as given; sendMessage treats only "reply" (any case) as a single
     * reply, and every other value as reply-all.
     */
    private String type;

    private HashMap<Integer, ParticipantVO> participants;
    private JSONArray participantsArray;
    private View view;

    private AllCommandsEditorToolbar editorToolbar;
    private RichTextEditor editor;
    /**
     * These are public static, so they are shared by every instance of this fragment. onCreateView
     * assigns them and onDestroyView sets the dialogs back to null.
     */
    public static ProgressDialog mProgressDialog;
    public static AlertDialog.Builder alert;
    public static boolean isVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.message_new_reply_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        activity = (MessageBBActivity) getActivity();
        Bundle extras = getArguments();

        // The title and tracking label are set only for the two known values; any other value
        // leaves the activity title unchanged.
        if (extras!= null) {
            if (extras.containsKey("reply")) {
                type = extras.get("reply").toString();
                if (type.equalsIgnoreCase("reply")) {
                    callGA("REPLY MESSAGE");
                    this.activity.setTitle(getString(R.string.message_reply).toUpperCase());
                } else if (type.equalsIgnoreCase("replyAll")) {
                    callGA("REPLY ALL MESSAGE");
                    this.activity.setTitle(getString(R.string.office365_reply_all_title).toUpperCase());
                }
            }
        }
        messageSelected = (MessageBBVO) extras.get("message");
        course = (CourseVO) extras.get("course");

        final String positiveButton = getString(R.string.ok);
        final String loading = getString(R.string.loading);
        sendLinear = (LinearLayout)view.findViewById(R.id.msgbb_fwd_click);
        mTitle = (EditText) view.findViewById(R.id.message_new_title_edit_text);


        // The stored body is unescaped so it is inserted as markup. The header fields below are
        // escaped so they show as text: a sender name "a<b" becomes "a&lt;b" and does not open a
        // tag.
        String messageDetail = StringEscapeUtils.unescapeHtml4(messageSelected.getContent());
        String fromMessage = "<p><b>From: </b> " +StringEscapeUtils.escapeHtml4(messageSelected.getSenderName()) + "<a style=\"color:blue\">&lt;<u>"+ StringEscapeUtils.escapeHtml4(messageSelected.getSender())+"</u>&gt;</a></p>";
        String toMessage = "<p><b>To: </b> " +StringEscapeUtils.escapeHtml4(messageSelected.getRecepients()) + "</p>";
        String subjectMessage = "<p><b>Subject: </b> " +StringEscapeUtils.escapeHtml4(messageSelected.getDesc()) + "</p>";
        String dateMessage = "<p><b>Date and time: </b> " +MelralorDate.getDateMessage(getContext(), messageSelected.getDateTime(),
                "EEEE, MMMM d, yyyy H:mm:ss") + "</p>";

        editor = (RichTextEditor)view.findViewById(R.id.editor);
        editorToolbar = (AllCommandsEditorToolbar)view.findViewById(R.id.editorToolbar);
        editorToolbar.setEditor(editor);
        // Padding is 4dp converted to pixels and truncated by the int cast: a density of 2.0 gives
        // 8 px, and 1.5 gives 6 px.
        editor.setEditorFontSize(12);
        editor.setPadding((int) (4 * getResources().getDisplayMetrics().density));

        // The quoted header goes first, then a separator, then the previous body. The user types
        // above or around this block in the same editor.
        String contentHtml = fromMessage + toMessage + subjectMessage + dateMessage + "<br><h><b>---- Previous Message ----</b> </h><br><br>"+ messageDetail;
        editor.setHtml(contentHtml);


        // The subject always starts with this prefix, so the default subject is never empty after
        // trimming. The user can still clear it before sending.
        String subjectRE = "RE:  ";
        mTitle.setText(subjectRE + messageSelected.getDesc());

        TextView mParticipants = (TextView) view.findViewById(R.id.message_new_participants);
        // A single reply shows only the original sender's name. Reply-all shows the original
        // recipient string.
        if (type.equalsIgnoreCase("reply")) {
            mParticipants.setText(messageSelected.getSenderName());
        } else {
            mParticipants.setText(messageSelected.getRecepients());
        }

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loading);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(positiveButton, null);
        alert.setCancelable(false);
        isVisible = true;



        // Setting this true shows options (in this case it's "Send" action)
        setHasOptionsMenu(true);

        // This path goes straight to getHtml. Unlike the menu button, it does not hide the soft
        // keyboard first.
        sendLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHtml();

            }
        });
        return view;
    }

    /**
     * The replacements run in a fixed order with &amp; near the end, so "&amp;lt;" becomes "&lt;"
     * and not "<". Every entity is decoded in a single pass, and no decoded text is decoded again.
     */
    public String unescapeEntities(String string) {
        String unescapeEntities = "";
        try {
            unescapeEntities = string.replace("&apos;", "'");
            unescapeEntities = unescapeEntities.replace("&lt;", "<");
            unescapeEntities = unescapeEntities.replace("&gt;", ">");
            unescapeEntities = unescapeEntities.replace("&amp;", "&");
            unescapeEntities = unescapeEntities.replace("&quot;", "\"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unescapeEntities;
    }

    /**
     * The editor returns its HTML through a callback instead of a return value, so sending happens
     * inside htmlRetrieved and not after this call.
     */
    private void getHtml() {
        editor.getCurrentHtmlAsync(new GetCurrentHtmlCallback() {
            @Override
            public void htmlRetrieved(String html) {
              sendMessage(html);
            }
        });
    }


    /**
     * Opens ParticipantActivity in selected-list mode, passing the participants map inside a
     * content map under the "com.melralor.content" extra.
     */
    private View.OnClickListener loadParticipants = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String,Object> dto=new HashMap<String, Object>();
            Intent intent = new Intent(getActivity(), ParticipantActivity.class);
            dto.put("com.melralor.type", "TYPE_SELECTED_LIST");
            dto.put("user", participants);
            intent.putExtra("com.melralor.content", dto);
            startActivity(intent);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_office365_send, menu);
        final MenuItem menuItem = menu.findItem(R.id.menu_office365_send_title);
        // The menu item uses a custom Button action view. A tap on that view does not reach
        // onOptionsItemSelected by itself, so the click listener below forwards the same item to
        // it.
        Button sendButton = (Button) menuItem.getActionView();

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Bold.ttf");


        // The button is fixed at 100 by 25 dp, converted to pixels: at a density of 2.0 that is
        // 200 by 50 px.
        int widthDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, this.getResources().getDisplayMetrics());
        int heightDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, this.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthDp, heightDp);

        sendButton.setTypeface(font);
        sendButton.setLayoutParams(params);

        sendButton.setBackground(getResources().getDrawable(R.drawable.send));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the soft keyboard using this fragment's window token before reading the editor.
        // Unhandled items fall through to the superclass.
        if (item.getItemId() == R.id.menu_office365_send_title) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            getHtml();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void sendMessage(String content) {

        // The subject is trimmed, so a subject made only of spaces counts as empty.
        String title = mTitle.getText().toString().trim();
        try {
            // An editor holding only an empty paragraph with a zero-width space counts as empty
            if (URLEncoder.encode(content, "utf-8").equalsIgnoreCase("%3Cp%3E%E2%80%8B%3C%2Fp%3E") || title.length() == 0) {
                // When both checks fail, only the empty-subject alert is shown, because it is
                // tested first.
                if (title.length() == 0) {
                    String alertEmptySubject = getString(R.string.message_error_empty_subject);
                    showAlert(alertEmptySubject);
                } else if (URLEncoder.encode(content, "utf-8").equalsIgnoreCase("%3Cp%3E%E2%80%8B%3C%2Fp%3E")) {
                    String alertEmptyDetail = getString(R.string.message_error_empty_detail);
                    showAlert(alertEmptyDetail);
                }
            } else {
                // Builds the request map: user identifiers come from the app's private
                // preferences, named after the package, and missing keys are stored as null.
                HashMap<String, Object> dto = new HashMap<String, Object>();
                JSONObject participantsJson = new JSONObject();
                try {
                    participantsJson.put("tmpData", participantsArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                dto.put("userIdBB", prefs.getString("userIdBB", null));
                dto.put("userId", prefs.getString("userId", null));
                dto.put("userData", JsonParser.createJSONObject(prefs.getString("userData", null)));
                dto.put("userNC", prefs.getString("userNC", null));
                dto.put("roleId", prefs.getString("profile", null));
                // The list size defaults to "40" when no numMaxList value has been saved.
                dto.put("numMax", prefs.getString("numMaxList", "40"));
                dto.put("lang", "lang");
                dto.put("title", title);
                dto.put("content", content);
                // Mirrors the same test on type used in onCreateView, so the flag sent always
                // matches the recipients shown on screen.
                if (type.equalsIgnoreCase("reply")) {
                    dto.put("replyToAll", "false");
                } else {
                    dto.put("replyToAll", "true");
                }
                // The reply is tied to the original message by its id, and to its course by the
                // message's course code, not by the course argument.
                dto.put("messageId", messageSelected.getId());
                dto.put("courseIdBB", messageSelected.getCourseCode());

                MessageBBTask messageTask = new MessageBBTask(getActivity());
                messageTask.setFragment(this);
                messageTask.setContext(getActivity());
                // The task is given this fragment and the activity before it runs, so it can
                // report back to them after sending.
                messageTask.executeTask("newMessage", "msgBBReplyClient", dto);
            }
        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * Reuses the one shared builder, so each call replaces the previous message before a new
     * dialog is created and shown.
     */
    public void showAlert(String message) {
        alert.setMessage(message);
        alert.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the static flag while the fragment is paused. onResume sets it again, so it stays
        // true only between resume and pause.
        MessageBBReplyFragment.isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageBBReplyFragment.isVisible = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the static references stops them from holding the destroyed view's activity. A
        // later onCreateView creates new ones.
        mProgressDialog = null;
        alert = null;
    }

    private void callGA (String labelGA){
        // Reports the screen label to the application-wide tracker, together with the hosting
        // activity.
        MelralorApplication.getInstance().sendTracker(getActivity(), labelGA);
    }
}
