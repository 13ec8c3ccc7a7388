/*
 * Composes a new message or forwards an existing one. It reads the course, the recipients and
 * optional forward data from the arguments, pre-fills the subject and a rich text editor, and on
 * send fetches the editor HTML asynchronously and submits it through a task.
 * `getParticipantsName`, run only when recipients are supplied, is what fills `participantsArray`
 * with roster JSON and `userIdBB` with the id of a recipient lacking roster data. `sendMessage`
 * targets roster ids when any exist and otherwise that single id. It refuses an empty subject or
 * an empty body with an alert.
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
import com.melralor.au.torrens.course.model.CourseProfessorVO;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.messagebb.model.MessageBBVO;
import com.melralor.au.torrens.participant.ParticipantActivity;
import com.melralor.au.torrens.participant.model.ParticipantVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.dankito.richtexteditor.android.RichTextEditor;
import net.dankito.richtexteditor.android.toolbar.AllCommandsEditorToolbar;
import net.dankito.richtexteditor.callback.GetCurrentHtmlCallback;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBBNewFragment extends FragmentMelralor {

    private CourseVO course;
    private CourseProfessorVO courseSelectedProffesor;
    private EditText mTitle;
    private View view;
    private HashMap<Integer, ParticipantVO> participants;
    private RichTextEditor editor;
    private AllCommandsEditorToolbar editorToolbar;
    /**
     * "-" marks that no forwarded text was supplied; `onCreateView` only fills the editor when
     * this changes.
     */
    private String tempText = "-";
    /**
     * "-" marks that no forwarded title was supplied.
     */
    private String tempTitle = "-";
    private Boolean isFwd = false;
    public static ProgressDialog mProgressDialog;
    public static AlertDialog.Builder alert;
    private MessageBBActivity activity;
    LinearLayout sendLinear;
    private MessageBBVO messageSelected;
    private JSONArray participantsArray = new JSONArray();
    /**
     * Holds the forward header HTML prepended to the editor body; it stays empty unless "IS_FWD"
     * is present.
     */
    String addSpace = "";
    String userIdBB;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.message_new_view_normal_p_style2, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        getActivity().getWindow().getDecorView().findViewById(R.id.tabs).setVisibility(View.GONE);
        getActivity().getWindow().getDecorView().findViewById(R.id.orange_main_separator).setVisibility(View.GONE);

        activity = ((MessageBBActivity) getActivity());
        activity.setTitle(getString(R.string.message_new_title));

        Bundle arguments = getArguments();

        if (arguments != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> content = (HashMap<String, Object>) arguments.getSerializable("com.melralor.content");
            if (content.containsKey("course")) {
                course = (CourseVO) content.get("course");
            }
            if (content.containsKey("courseprofessor")) {
                courseSelectedProffesor = (CourseProfessorVO) content.get("courseprofessor");
            }
            if (content.containsKey("participant")) {
                participants = (HashMap) content.get("participant");
            }
            if (content.containsKey("MSG_FWD_TEXT")) {
                tempText = (String) content.get("MSG_FWD_TEXT");
            }
            if (content.containsKey("MSG_FWD_TITLE")) {
                tempTitle = (String) content.get("MSG_FWD_TITLE");
            }
            if (content.containsKey("message")) {
                messageSelected = (MessageBBVO) content.get("message");
            }
            // Building the header reads `messageSelected`, so a forward must also supply
            // "message". Each field goes through `escapeHtml4`, so a sender such as "<x>" shows
            // literally rather than as markup.
            if (content.containsKey("IS_FWD")) {
                isFwd = (Boolean) content.get("IS_FWD");
                activity.setTitle(getString(R.string.message_detail_fwd).toUpperCase());

                String forward2 = "<p>";
                forward2 += "<b>From: </b> " + StringEscapeUtils.escapeHtml4(messageSelected.getSenderName()) + "<a style=\"color:blue\">&lt;<u>" + StringEscapeUtils.escapeHtml4(messageSelected.getSender()) + "</u>&gt;</a>";
                forward2 += "</p>";
                forward2 += "<p>";
                forward2 += "<b>To: </b> " + StringEscapeUtils.escapeHtml4(messageSelected.getRecepients());
                forward2 += "</p>";
                forward2 += "<p>";
                forward2 += "<b>Subject: </b> " + StringEscapeUtils.escapeHtml4(messageSelected.getDesc());
                forward2 += "</p>";
                forward2 += "<p>";
                forward2 += "<b>Date and time: </b> " + MelralorDate.getDateMessage(getContext(), messageSelected.getDateTime(), "EEEE, MMMM d, yyyy H:mm:ss");
                forward2 += "</p>";
                forward2 += "<br>";
                forward2 += "<h><b>---- Previous Message ---- </b></h>";
                forward2 += "<br>";
                forward2 += "<br>";

                addSpace = forward2;

                callGA("FORWARD MESSAGE");
            } else {
                callGA("NEW MESSAGE");
            }
        }

        final String ok = getString(R.string.ok);
        String loading = getString(R.string.loading);

        mTitle = (EditText) view.findViewById(R.id.message_new_title_edit_text);
        sendLinear = (LinearLayout) view.findViewById(R.id.msgbb_fwd_click);

        editor = (RichTextEditor) view.findViewById(R.id.editor);
        editorToolbar = (AllCommandsEditorToolbar) view.findViewById(R.id.editorToolbar);
        editorToolbar.setEditor(editor);

        editor.setEditorFontSize(12);
        editor.setPadding((int) (4 * getResources().getDisplayMetrics().density));

        // Forwarded text arrives escaped; `unescapeHtml4` turns "&lt;b&gt;" back into "<b>" before
        // the header is prepended. Without forwarded text, the header is not shown either.
        if (!tempText.equalsIgnoreCase("-")) {
            String forwardText = StringEscapeUtils.unescapeHtml4(tempText);
            editor.setHtml(addSpace + forwardText);
        }

        if (!tempTitle.equalsIgnoreCase("-")) {
            mTitle.setText("FWD: " + tempTitle.toString());
        }

        TextView mCourseTextView = (TextView) view.findViewById(R.id.message_new_course_text_view);
        TextView mCodeTextView = (TextView) view.findViewById(R.id.message_new_code_text_view);


        if (course != null) {
            mCourseTextView.setText(course.getCourseName());
            mCodeTextView.setText(course.getCourseId());
        }

        TextView mParticipants = (TextView) view.findViewById(R.id.message_new_participants);

        // Building the label also fills `participantsArray` and `userIdBB`. Any exception is
        // swallowed; for example, an empty map makes the two-character trim throw, leaving the
        // layout's default text while the click listener is still attached.
        if (participants != null) {
            try {
                mParticipants.setText("To: " + getParticipantsName());
            } catch (Exception e) {
            }
            mParticipants.setOnClickListener(loadParticipants);
        }

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loading);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(ok, null);
        alert.setCancelable(false);

        setHasOptionsMenu(true);

        // Tapping this row sends just as the menu button does, but without hiding the keyboard.
        sendLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHtml();

            }
        });

        return view;
    }

    /**
     * Replaces five entities in sequence; `&amp;` is handled after `&lt;` and `&gt;`, so
     * "&amp;lt;" becomes "&lt;" and not "<". A null input throws inside the try and yields "".
     */
    public String unescapeEntities(String text) {
        String cadena = "";
        try {
            cadena = text.replace("&apos;", "'");
            cadena = cadena.replace("&lt;", "<");
            cadena = cadena.replace("&gt;", ">");
            cadena = cadena.replace("&amp;", "&");
            cadena = cadena.replace("&quot;", "\"");
            return cadena;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cadena;
    }

    /**
     * Editor content is only available through a callback, so sending happens when the HTML
     * arrives, not when this returns.
     */
    private void getHtml() {
        editor.getCurrentHtmlAsync(new GetCurrentHtmlCallback() {
            @Override
            public void htmlRetrieved(final String html) {
                sendMessage(html);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_office365_send, menu);

        // The send entry uses a custom button as its action view. Its clicks are routed into
        // `onOptionsItemSelected` here so they take the same path as a normal menu selection.
        final MenuItem item = menu.findItem(R.id.menu_office365_send_title);
        Button button = (Button) item.getActionView();

        button.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Bold.ttf"));

        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());

        // Width is 100dp; the value stored in `paddingLeft` (25dp) is passed as the height.
        button.setLayoutParams(new LinearLayout.LayoutParams(width, paddingLeft));

        button.setBackground(getResources().getDrawable(R.drawable.send));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_office365_send_title:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard before the asynchronous HTML fetch and send.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                getHtml();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mProgressDialog = null;
        alert = null;
    }

    /**
     * Opens the participant screen to show the current recipients; it is started without a request
     * code, so no result comes back here.
     */
    private View.OnClickListener loadParticipants = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, Object> nextScreenContent = new HashMap<String, Object>();
            Intent intent = new Intent(getActivity(), ParticipantActivity.class);
            nextScreenContent.put("com.melralor.type", "TYPE_SELECTED_LIST");
            nextScreenContent.put("user", participants);
            intent.putExtra("com.melralor.content", nextScreenContent);
            startActivity(intent);

        }
    };

    private void sendMessage(String body) {
        final String title = mTitle.getText().toString().trim();


        // Each entry has the form {"user": id}. Roster ids default to "-" when a roster object
        // lacks one, and an entry whose JSON fails is skipped.
        JSONArray ways = new JSONArray();

        if(participantsArray.length()>0) {
            for (int x = 0; x < participantsArray.length(); x++) {
                try {
                    String userRoster = JsonParser.getString(participantsArray.getJSONObject(x), "roster_id", "-");
                    JSONObject objeto = new JSONObject();
                    objeto.put("user", userRoster);
                    ways.put(x, objeto);
                } catch (JSONException e) {

                }
            }
        }else{
            // With no roster data, the single id kept by `getParticipantsName` is used; it is null
            // if no recipients were supplied.
            try {
                JSONObject objeto = new JSONObject();
                objeto.put("user", userIdBB);
                ways.put(0,objeto);
            } catch (JSONException e) {

            }
        }
        try {
            // An empty editor yields a paragraph holding only a zero-width space
            if (!URLEncoder.encode(body, "utf-8").equalsIgnoreCase("%3Cp%3E%E2%80%8B%3C%2Fp%3E") && title.length() > 0) {
                HashMap<String, Object> parameters = new HashMap<String, Object>();

                JSONObject tmpData = new JSONObject();
                try {
                    tmpData.put("tmpData", participantsArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SharedPreferences preference = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                parameters.put("userIdBB", preference.getString("userIdBB", null));
                parameters.put("userId", preference.getString("userId", null));
                // `course` must be set here; both "courseNC" and "courseIdLMS" carry the LMS
                // course id.
                parameters.put("courseNC", course.getCourseIdLMS());
                parameters.put("courseIdLMS", course.getCourseIdLMS());
                parameters.put("userNC", preference.getString("userNC", null));
                parameters.put("lang", preference.getString("lang", null));
                parameters.put("title", title);
                parameters.put("message", body);
                parameters.put("users", ways);
                parameters.put("courseIdBB", course.getSubjectCodeBB());

                MessageBBTask task = new MessageBBTask(getActivity());
                task.setFragment(this);
                task.setContext(getActivity());
                task.executeTask("newMessage", "msgBBNewClient", parameters);
            } else if (title.length() == 0) {
                String msg = getString(R.string.message_error_empty_subject);
                showAlert(msg);
            } else if (URLEncoder.encode(body, "utf-8").equalsIgnoreCase("%3Cp%3E%E2%80%8B%3C%2Fp%3E")) {
                String msg = getString(R.string.message_error_empty_detail);
                showAlert(msg);
            }
        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * Rebuilds `participantsArray` on every call. Names are joined with ", " and the last two
     * characters are dropped, e.g. Ann and Bob give "Ann, Bob, " and then "Ann, Bob". If several
     * recipients lack roster data, `userIdBB` keeps whichever the `HashMap` iteration reaches
     * last.
     */
    private String getParticipantsName() {
        String names = "";
        participantsArray = new JSONArray();
        for (Map.Entry<Integer, ParticipantVO> entry : participants.entrySet()) {
            try {
                if(!(entry.getValue().getRosterData().equals(""))) {
                    JSONObject rosterData = new JSONObject(entry.getValue().getRosterData());
                    participantsArray.put(rosterData);
                }else{
                    userIdBB = entry.getValue().getId();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            names += entry.getValue().getName() + ", ";
        }
        names = names.substring(0, names.length()-2);
        return names;
    }

    /**
     * Does nothing after `onDestroy` has cleared the builder; otherwise each call shows a new
     * dialog with one OK button.
     */
    public void showAlert(String msg) {
        if (alert == null) {
            return;
        }
        alert.setMessage(msg);
        alert.show();
    }

    /**
     * Reports the screen name ("NEW MESSAGE" or "FORWARD MESSAGE") to the application's tracker.
     */
    private void callGA(String name) {
        MelralorApplication.getInstance().sendTracker(getActivity(), name);
    }

}
