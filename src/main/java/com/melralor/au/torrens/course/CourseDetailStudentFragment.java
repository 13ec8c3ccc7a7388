/*
 * Shows the student's detail screen for one course and turns its dashboard tiles into links to
 * other screens. The CourseVO comes from the fragment arguments, and its professor JSON is parsed
 * once into professorArray and courseProfessorVOList. The first professor fills the header and the
 * message link, and a professor list screen is offered only when there is more than one professor.
 * Most tiles start an activity with a HashMap under "com.melralor.content" holding a type, a key
 * and the course; the library and Blackboard tiles open a web view whose URL is read from a JSON
 * string saved under "urls" in the app's private SharedPreferences.
 */
package com.melralor.au.torrens.course;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.announcement.AnnouncementActivity;
import com.melralor.au.torrens.announcement.AnnouncementConstants;
import com.melralor.au.torrens.course.model.CourseProfessorVO;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.file.FileActivity;
import com.melralor.au.torrens.grades.GradesActivity;
import com.melralor.au.torrens.grades.model.GradesConstants;
import com.melralor.au.torrens.messagebb.MessageBBActivity;
import com.melralor.au.torrens.messagebb.MessageBBConstants;
import com.melralor.au.torrens.participant.ParticipantActivity;
import com.melralor.au.torrens.participant.model.ParticipantVO;
import com.melralor.au.torrens.schedule.ScheduleActivity;
import com.melralor.au.torrens.schedule.ScheduleConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailStudentFragment extends FragmentMelralor implements Observer {

    /**
     * Set in onCreateView and read by every click listener, so no listener may run before the view
     * has been created.
     */
    private CourseVO course;
    private static final String SCREEN_NAME = "SUBJECT DETAIL";
    /**
     * Reassigned to the same preferences file by loadLink and loadWebsite on each call.
     */
    private SharedPreferences user;
    /**
     * Handed to NotificationCore.highlightingIcon on each notification update that passes the
     * check in update.
     */
    HashMap<String, TextView> resourcesToPaint = new HashMap<>();
    View view;
    TextView mSubjectOverview;
    /**
     * Stays null when the professor JSON fails to parse, because that exception is swallowed; the
     * later checks treat null like an empty array.
     */
    JSONArray professorArray;
    private TextView mProfessorEmail;
    /**
     * Keeps the initial empty list if getListCourseProf throws.
     */
    List<CourseProfessorVO> courseProfessorVOList = new ArrayList<>();
    /**
     * Both come only from the first professor and stay null when there is none; the message link
     * and the lecturer list both pass them on as the participant.
     */
    String userIdBB, ProfessorName;
    /**
     * A field rather than a local, so its entries carry over between sendEmail clicks; each click
     * overwrites the same three keys.
     */
    public HashMap<String, Object> contentToLoad = new HashMap<>();
    /**
     * Built once per view and reused by loadMessage for courses that are not Blackboard courses.
     */
    AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments must hold a CourseVO under "course"; if they don't, the calls on course
        // below throw.
        course = (CourseVO) getArguments().get("course");
        try {
            // Any failure here, including malformed JSON, is ignored and leaves professorArray
            // null.
            professorArray = JsonParser.createJSONArray(course.getProfessorArrayNew());
        } catch (Exception ignored) {
        }

        view = inflater.inflate(R.layout.course_detail_student_normal_p_style1, container, false);
        LinearLayout lecturerList = (LinearLayout) view.findViewById(R.id.lecturer_list);
        TextView lecturerListTv = (TextView) view.findViewById(R.id.lecturer_list_tv);
        try {
            // getListCourseProf returns an empty list for a null or empty array, so it throws only
            // when an element is not a JSON object.
            courseProfessorVOList = getListCourseProf(professorArray);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        view.setBackgroundColor(getResources().getColor(android.R.color.white));


        // Paired with deleteObserver in onDetach; java.util.Observable does not add the same
        // observer twice, so recreating the view does not register it again.
        NotificationCore.getObservableObject().addObserver(this);


        // Assumes the host is CourseActivity; any other host throws ClassCastException here.
        final CourseActivity activity = (CourseActivity) getActivity();
        activity.setTitle(getString(R.string.course_detail_title_text_view));
        activity.setSubtitle(null);

        TextView courseName = (TextView) view.findViewById(R.id.course_detail_subject_name);

        TextView courseCode = (TextView) view.findViewById(R.id.course_detail_course_code);

        TextView coursePeriod = (TextView) view.findViewById(R.id.course_detail_course_period);

        mSubjectOverview = (TextView) view.findViewById(R.id.subejct_overview);
        // The overview is read as HTML, so its tags show as styled text instead of raw markup.
        mSubjectOverview.setText(Html.fromHtml(course.getSubjectOverview()));


        // Long subject names are cut to 100 characters
        if (course.getSubjectName().length() > 100) {
            // A 130-character name shows as its first 100 characters plus "...", 103 characters in
            // all; a name of exactly 100 characters is shown whole.
            courseName.setText(course.getSubjectName().substring(0, 100) + "...");
        } else {
            courseName.setText(course.getSubjectName());
        }

        courseCode.setText(course.getSubjectCode());
        coursePeriod.setText(course.getPeriod());
        // The preferences file is named after the app package.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        TextView professorName = (TextView) view.findViewById(R.id.coursedetail_professor_name);
        mProfessorEmail = (TextView) view.findViewById(R.id.coursedetail_professor_email);
        TextView professorType = (TextView) view.findViewById(R.id.coursedetail_professor_type);


        // Only the first element fills the header fields, even when several professors are listed.
        if (professorArray != null && professorArray.length() > 0) {
            try {
                JSONObject jsonObject = professorArray.getJSONObject(0);

                String fullName = jsonObject.getString("professorName");

                // Takes the text before the first space, so "First Last" becomes "First"; a
                // one-word name is kept whole.
                String firstName = fullName.contains(" ") ? fullName.substring(0, fullName.indexOf(" ")) : fullName;
               // Keeps the full name for the participant record built by sendEmail and the
               // lecturer list.
               ProfessorName = jsonObject.getString("professorName");
                mProfessorEmail.setText(getString(R.string.course_detail_message_text) + " " + firstName);
                mProfessorEmail.setOnClickListener(sendEmail);
                professorType.setText(jsonObject.getString("type"));
                professorName.setText(jsonObject.getString("professorName"));
                // getString throws on a missing key, so a missing "type" leaves the name and
                // userIdBB unset and the message link's listener already attached.
                userIdBB = jsonObject.getString("userIdBB");



            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no professors the header shows dashes and the message link gets no listener.
            professorName.setText("-");
            mProfessorEmail.setText("-");
            professorType.setText("-");
        }

        // The lecturer list is offered only with two or more professors.
        if (professorArray != null && professorArray.length() > 1) {
            lecturerList.setVisibility(View.VISIBLE);

            lecturerListTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The participant is the first professor, even though the screen opened below
                    // shows the full list.
                    ParticipantVO participantVO = new ParticipantVO();
                    participantVO.setName(ProfessorName);
                    participantVO.setId(userIdBB);
                    participantVO.setRosterData("");
                    participantVO.setLastSeen("");
                    participantVO.setStatusIcon("active");

                    Map<Object, ParticipantVO> participant = new HashMap<Object, ParticipantVO>();
                    // The key is the Integer 0.
                    participant.put(0, participantVO);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    final Bundle bundle = new Bundle();

                    bundle.putSerializable("course", course);
                    // The cast holds because participant was created as a HashMap, which Bundle
                    // can store as Serializable.
                    bundle.putSerializable("participant", (HashMap<Object, ParticipantVO>) participant);
                    // The list is an ArrayList from getListCourseProf or the field initializer, so
                    // the Serializable cast holds.
                    bundle.putSerializable("list", (Serializable) courseProfessorVOList);
                    Fragment fragment = new CourseProfessorList();

                    fragment.setArguments(bundle);
                    ft.replace(R.id.main_container, fragment);
                    // The back stack entry means pressing back returns to this detail screen.
                    ft.addToBackStack("DETAIL");
                    ft.commit();
                    // Runs the commit at once instead of leaving it queued for later on the main
                    // thread.
                    fm.executePendingTransactions();
                }
            });

        }

        RelativeLayout dashTimeTable = (RelativeLayout) view.findViewById(R.id.dash_time_table_container);
        RelativeLayout dashClassmate = (RelativeLayout) view.findViewById(R.id.dash_classmate_container);
        RelativeLayout dashFiles = (RelativeLayout) view.findViewById(R.id.dash_files_container);
        RelativeLayout dashMarks = (RelativeLayout) view.findViewById(R.id.dash_marks_container);
        RelativeLayout dashBlackboard = (RelativeLayout) view.findViewById(R.id.dash_blackboard_container);
        RelativeLayout dashMsgBB = (RelativeLayout) view.findViewById(R.id.dash_msg_contaier);
        RelativeLayout dashAnnouncment = (RelativeLayout) view.findViewById(R.id.dash_announcment_container);

        // The files tile goes to loadLibrary, which opens the "library" URL in a web view.
        dashTimeTable.setOnClickListener(loadSchedule);
        dashClassmate.setOnClickListener(loadParticipants);
        dashFiles.setOnClickListener(loadLibrary);
        dashMarks.setOnClickListener(loadGrades);
        dashBlackboard.setOnClickListener(loadLink);
        dashMsgBB.setOnClickListener(loadMessage);
        dashAnnouncment.setOnClickListener(loadAnnouncement);

        // Shown by loadMessage when the course type is not "BB".
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage("Available only for blackboard subjects.");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });


        return view;
    }

    @Override
    public void update(Observable o, Object arg) {

        // Repaints only for the notification broadcast string and only while the fragment is
        // visible; arg must not be null, since toString is called on it.
        if (("com.melralor.notification".equals(arg.toString()) && isVisible())) {

            NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseNC());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the shared observable from calling back into a fragment that is no longer
        // attached.
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    private View.OnClickListener loadMessage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The type is compared case-insensitively, so "bb" also counts as a Blackboard course.
            if (course.getType().equalsIgnoreCase("BB")) {

                Intent intent = new Intent(getActivity(), MessageBBActivity.class);
                Map<String, Object> content = new HashMap<>();
                content.put("com.melralor.key", course.getCourseId());
                content.put("com.melralor.type", MessageBBConstants.TYPE.COURSE);
                content.put("course", course);

                // The cast holds because content is a HashMap. The target screen reads everything
                // from "com.melralor.content".
                intent.putExtra("com.melralor.content", (HashMap<String, Object>) content);
                startActivity(intent);
            } else {
                alertDialog.show();
            }

        }
    };

    private View.OnClickListener loadParticipants = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), ParticipantActivity.class);
            Map<String, Object> content = new HashMap<>();
            // This screen gets the plain string "TYPE_LIST" as its type instead of a constants
            // value.
            content.put("com.melralor.type", "TYPE_LIST");
            content.put("com.melralor.key", course.getCourseId());
            content.put("course", course);
            intent.putExtra("com.melralor.content", (HashMap<String, Object>) content);

            startActivity(intent);
        }
    };

    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (course.getType().equalsIgnoreCase("BB")) {
                Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
                Map<String, Object> content = new HashMap<>();
                content.put("com.melralor.type", AnnouncementConstants.TYPE.COURSE);
                content.put("com.melralor.key", course.getCourseId());
                content.put("course", course);
                intent.putExtra("com.melralor.content", (HashMap<String, Object>) content);

                startActivity(intent);
            } else {
                // A short toast here, where the message tile uses the dialog.
                Toast.makeText(getActivity(), "Available only for blackboard subjects.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener loadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            // The activity class name is looked up at runtime and started by reflection, and the
            // key is the course NC instead of the course id.
            String eventActivity = ModulesModel.getInstance().getClass("event", "activity");
            Map<String, Object> content = new HashMap<>();
            content.put("com.melralor.type", "TYPE_COURSE");
            content.put("com.melralor.key", course.getCourseNC());
            content.put("course", course);

            ReflectionMelralor.startActivity(getActivity(), eventActivity, (HashMap<String, Object>) content);
        }
    };

    private View.OnClickListener loadAttendence = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener loadSchedule = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ScheduleActivity.class);
            // The schedule screen gets key, type and course as separate extras, with an empty
            // content map.
            intent.putExtra("com.melralor.key", course.getCourseId());
            intent.putExtra("com.melralor.type", ScheduleConstants.TYPE.COURSE);
            intent.putExtra("course", course);
            intent.putExtra("com.melralor.content", new HashMap<String, Object>());
            startActivity(intent);
        }
    };

    private View.OnClickListener loadTask = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener loadGrades = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), GradesActivity.class);
            Map<String, Object> content = new HashMap<>();
            content.put("com.melralor.type", GradesConstants.TYPE.STUDENT_COURSE);
            content.put("com.melralor.key", course.getCourseId());
            content.put("com.melralor.tabs", false);
            content.put("course", course);
            // A HashMap keeps one entry per key, so this put replaces "course" with the same
            // object.
            content.put("course", course);
            intent.putExtra("com.melralor.content", (HashMap<String, Object>) content);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadFiles = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FileActivity.class);
            // The file screen gets only key and course as separate extras, with no content map.
            intent.putExtra("com.melralor.key", course.getCourseId());
            intent.putExtra("course", course);
            startActivity(intent);

        }
    };

    private View.OnClickListener loadLibrary = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // "library" is both the key looked up in the saved URLs JSON and the page title.
            loadWebsite("library");

        }
    };

    private View.OnClickListener loadProfessorList = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener sendEmail = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                ParticipantVO participantVO = new ParticipantVO();
                // sendEmail is attached only when a first professor was read, so these hold that
                // professor's values unless its JSON lacked a key.
                participantVO.setName(ProfessorName);
                participantVO.setId(userIdBB);
                // The later setLastSeen("") replaces this value before the record is used.
                participantVO.setLastSeen("-");
                participantVO.setRosterData("");
                participantVO.setLastSeen("");
                participantVO.setStatusIcon("active");

                Map<Object, ParticipantVO> participant = new HashMap<Object, ParticipantVO>();
                participant.put(0, participantVO);

                Intent intent = new Intent(getActivity(), MessageBBActivity.class);
                contentToLoad.put("com.melralor.type", MessageBBConstants.TYPE.NEW);
                contentToLoad.put("course", course);
                // The participant map uses the Integer key 0, like the lecturer list's bundle.
                contentToLoad.put("participant", participant);
                intent.putExtra("com.melralor.content", (HashMap<String, Object>) contentToLoad);

                // Started for a result with request code 200.
                startActivityForResult(intent, 200);

            } catch (Exception ignored) {
            }

        }
    };

    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims the view to half opacity while it is pressed and restores it on release or
            // cancel.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            // Returning false leaves the event unconsumed, so click listeners still fire.
            return false;
        }
    };

    private View.OnClickListener loadToast = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only shows a fixed message and opens no screen.
            Toast.makeText(getActivity(), "This functionality is not available in this sprint", Toast.LENGTH_SHORT).show();
        }
    };


    private View.OnClickListener loadLink = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The preferences are read again on each click, so URLs saved after the view was built
            // are used.
            user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            String url = "https://www.university.example/";
            try {
                // If "urls" is missing, parsing "" throws JSONException and the fallback URL is
                // used; a missing "blackboard" key does the same.
                JSONObject jsonObject = new JSONObject(user.getString("urls", ""));
                url = jsonObject.getString("blackboard");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(getActivity(), MelralorWebView.class);
            intent.putExtra("melralor.KEY_URL", url);

            // Title and screen name are both "BLACKBOARD".
            intent.putExtra("melralor.KEY_TITLE", "blackboard".toUpperCase());
            intent.putExtra("melralor.KEY_SCREEN_NAME", "blackboard".toUpperCase());
            startActivity(intent);
        }
    };


    /**
     * Turns each array element into a CourseProfessorVO, passing "" as the default for missing
     * strings and "0" for a missing type; a null or empty array gives an empty list, and an
     * element that is not an object throws JSONException.
     */
    private List<CourseProfessorVO> getListCourseProf(JSONArray JSONArray) throws JSONException {

        List<CourseProfessorVO> output = new ArrayList<CourseProfessorVO>();

        if (JSONArray != null && JSONArray.length() > 0) {
            JSONObject JSONObject;
            for (int i = 0; i < JSONArray.length(); i++) {
                CourseProfessorVO professorVO = new CourseProfessorVO();

                // The single JSONObject variable is reassigned on each pass, and each pass adds a
                // new value object, so the output order matches the array.
                JSONObject = JSONArray.getJSONObject(i);
                professorVO.setEmail(JsonParser.getString(JSONObject, "professorEmail", ""));
                professorVO.setName(JsonParser.getString(JSONObject, "professorName", ""));
                professorVO.setType(JsonParser.getString(JSONObject, "type", "0"));
                professorVO.setUserIdBB(JsonParser.getString(JSONObject, "userIdBB", ""));
                output.add(professorVO);
            }
        }

        return output;
    }

    /**
     * Opens the URL stored under the key texts in the saved "urls" JSON; for example, "library"
     * gives title and screen name "LIBRARY" and that key's URL, or the fallback URL when the key
     * or the JSON is missing.
     */
    void loadWebsite(String texts) {
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String url = "https://www.university.example/";
        try {
            JSONObject jsonObject = new JSONObject(user.getString("urls", ""));
            // getString throws on a missing key, which keeps the fallback URL.
            url = jsonObject.getString(texts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), MelralorWebView.class);
        intent.putExtra("melralor.KEY_URL", url);
        // This is a substring match, so any key containing "portalhub" gets the localized hub
        // title.
        if (texts.contains("portalhub")) {
            intent.putExtra("melralor.KEY_TITLE", getString(R.string.dash_student_hub));
        } else {
            intent.putExtra("melralor.KEY_TITLE", texts.toUpperCase());
        }
        // The screen name is always the upper-cased key, even when the title is the hub string.
        intent.putExtra("melralor.KEY_SCREEN_NAME", texts.toUpperCase());
        startActivity(intent);
    }
}
