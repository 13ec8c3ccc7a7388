/*
 * Builds the student home dashboard: onCreateView inflates the layout, reads the user's
 * SharedPreferences, enlarges icons and labels on large screens, and wires each tile to a listener
 * that opens an activity, a web page, a popup panel or the attendance QR flow. Four badges are fed
 * from cached models: the notification count from NotificationCoreModel, refreshed through the
 * Observer callback; unread email from Office365Model; messages through NotificationCore
 * highlighting; and surveys from SurveyModel. onResume re-runs the background tasks for messages,
 * surveys and the mail folder list, then restores the attendance check-in state. One-shot dialogs
 * are driven by boolean flags in preferences that are cleared as soon as the dialog is shown.
 * Several view references are static, so they are reassigned on every onCreateView, and
 * updateSurveyCount depends on them being set.
 */
package com.melralor.au.torrens.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.notification.NotificationActivity;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.RoundImageTransform;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.announcement.AnnouncementActivity;
import com.melralor.au.torrens.announcement.AnnouncementConstants;
import com.melralor.au.torrens.contactus.ContactUsActivity;
import com.melralor.au.torrens.course.CourseActivity;
import com.melralor.au.torrens.grades.GradesActivity;
import com.melralor.au.torrens.grades.model.GradesConstants;
import com.melralor.au.torrens.historicalacademic.HistoricalAcademiActivity;
import com.melralor.au.torrens.messagebb.MessageBBActivity;
import com.melralor.au.torrens.messagebb.MessageBBConstants;
import com.melralor.au.torrens.messagebb.MessageBBTask;
import com.melralor.au.torrens.office365.EmailActivity;
import com.melralor.au.torrens.office365.EmailTask;
import com.melralor.au.torrens.office365.model.EmailVO;
import com.melralor.au.torrens.office365.model.FolderVO;
import com.melralor.au.torrens.office365.model.Office365Model;
import com.melralor.au.torrens.office365.network.Office365RequestManager;
import com.melralor.au.torrens.office365.oauth.AuthenticationManager;
import com.melralor.au.torrens.profile.ProfileTask;
import com.melralor.au.torrens.profile.model.ProfileModel;
import com.melralor.au.torrens.qr.QRTask;
import com.melralor.au.torrens.qr.QrActivity;
import com.melralor.au.torrens.schedule.ScheduleConstants;
import com.melralor.au.torrens.schedule.ScheduleGridActivity;
import com.melralor.au.torrens.searchclassroom.SearchClassroomActivity;
import com.melralor.au.torrens.settings.SettingsActivity;
import com.melralor.au.torrens.social.SocialActivity;
import com.melralor.au.torrens.survey.SurveyActivity;
import com.melralor.au.torrens.survey.SurveyConstants;
import com.melralor.au.torrens.survey.SurveyTask;
import com.melralor.au.torrens.survey.model.SurveyModel;
import com.melralor.au.torrens.survey.model.SurveyVO;
import com.melralor.au.torrens.utils.GpsUtils;
import com.melralor.au.torrens.utils.LocationUpdatesService;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with NotificationCore's observable in onCreateView and removed in onDetach, so
 * update() can run only between those two calls.
 */
public class DashboardStudentFragment extends FragmentMelralor implements Observer {

    /**
     * Copied into the inherited screenName field in onCreate.
     */
    private final static String SCREEN_NAME = "PRIVATE DASHBOARD";
    /**
     * Static, assigned in onCreateView and written by setupBadgeEmail, which hides it at zero and
     * caps its text at "+99".
     */
    public static TextView mBadgeEmail;
    /**
     * Set to true at the end of onCreateView and in onResume, and back to false in onPause.
     */
    public static boolean isVisible;
    /**
     * Static so that the static updateSurveyCount can reach it; it holds null until onCreateView
     * has run.
     */
    public static TextView mSurveyCount;
    /**
     * Request code for the combined CAMERA and ACCESS_FINE_LOCATION request;
     * onRequestPermissionsResult acts only on this code.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA_LOCATION = 1001;
    /**
     * Shown when there are no surveys and hidden when there are some, always the opposite of
     * mSurveyCompleteContainer.
     */
    private static RelativeLayout mExtraContainer;
    /**
     * Static preferences handle, set in onCreateView and again in loadWebsite;
     * checkAttendanceCheckin, showAttendanceCheckedIn, loadQr and the notification count all read
     * it, so they need onCreateView to have run first.
     */
    private static SharedPreferences user;
    /**
     * Also stored under the "msg" key of resourcesToPaint, so NotificationCore.highlightingIcon
     * can style it.
     */
    public static TextView mMessageCounter;
    private static RelativeLayout mSurveyCompleteContainer;
    /**
     * Notification badge, updated by onCreateView, update() and onResume; only onResume caps the
     * text at "+99".
     */
    TextView mNotificationCount;
    /**
     * Same view as the attendance tile icon; checkAttendanceCheckin switches it between the lock
     * and unlock drawables.
     */
    public static ImageView attendanceImage;
    /**
     * Label paired with attendanceImage, switched between the check-in and check-out strings.
     */
    public static TextView attendanceTextview;
    /**
     * Full-screen overlay behind the two popup panels; it is made visible when a panel opens, and
     * tapping it closes both panels.
     */
    private RelativeLayout mGroupedContainer;
    /**
     * Popup panel opened by showAcademic and animated out of the tapped tile.
     */
    private LinearLayout mSocailGroupContainer;
    /**
     * Popup panel opened by loadSubjectSelection; at most one of the two panels is visible at a
     * time.
     */
    private LinearLayout mSubjectSelectionContainer;
    private ProgressDialog mProgressDialog;
    private RelativeLayout mBackground;
    /**
     * Read once in onCreateView; only the exact string "true" shows the subject selection tile.
     */
    private String isSubjectSelectionEnabled;
    /**
     * Read once in onCreateView; the exact string "true" makes the grades and historical courses
     * tiles show a denial dialog instead of opening.
     */
    private String paymentStatus;
    /**
     * True while a popup panel is open; the back key handler in onResume consumes the key only
     * while this is set.
     */
    private boolean popupIsUp;
    private AlertDialog.Builder alert;
    /**
     * Parsed from the "moreDataNew" preference in onCreateView; supplies the profile image and the
     * providerId used by loadContact.
     */
    private JSONObject moreData;
    /**
     * Keys "ann" and "msg" map badge views to what NotificationCore.highlightingIcon styles, on
     * resume and on each notification event.
     */
    private HashMap<String, TextView> resourcesToPaint = new HashMap<>();
    private ArrayList<String> resourcesCourseDetail = new ArrayList<>();
    private LinearLayout mAttendanceContainer;

    /**
     * Keeps the last INBOX folder ID found by setupBadgeEmail, and is reused when a later call
     * finds no INBOX.
     */
    String folderID = "";

    /**
     * Opens the email screen only when Constants.API is 16 or higher; on lower values the tap does
     * nothing. It starts the activity through getContext() instead of the fragment's
     * startActivity.
     */
    private View.OnClickListener loadEmail365 = (view) -> {
        if (Constants.API >= 16) {
            Intent intent = new Intent(getActivity(), EmailActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.dashStudent");
            getContext().startActivity(intent);
        }
    };
    /**
     * Passes the dashboard type and an empty HashMap as content, so the schedule screen receives
     * no extra filters.
     */
    private View.OnClickListener loadSchedule = (view) -> {
        Intent intent = new Intent(getActivity(), ScheduleGridActivity.class);
        intent.putExtra("com.melralor.key", "com.melralor.dashStudent");
        intent.putExtra("com.melralor.type", ScheduleConstants.TYPE.DASH);
        intent.putExtra("com.melralor.content", new HashMap());
        startActivity(intent);
    };
    /**
     * Unlike the other tiles, the type and key go inside a serializable map in a Bundle under
     * "com.melralor.content", not as top-level extras.
     */
    private View.OnClickListener loadAnnouncement = (view) -> {
        Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
        Bundle bundle = new Bundle();
        HashMap params = new HashMap();
        params.put("com.melralor.type", AnnouncementConstants.TYPE.DASH);
        params.put("com.melralor.key", "com.melralor.dashStudent");
        bundle.putSerializable("com.melralor.content", params);
        intent.putExtras(bundle);
        startActivity(intent);
    };
    /**
     * Calls the private loadToast() method, which shows the notavailable string resource, not the
     * loadToast listener field.
     */
    private View.OnClickListener loadEvent = (view) -> loadToast();
    /**
     * Sends key and type together inside a single map under "com.melralor.content".
     */
    private View.OnClickListener loadMessage = (view -> {
        Intent intent = new Intent(getActivity(), MessageBBActivity.class);
        HashMap<String, Object> params = new HashMap<>();
        params.put("com.melralor.key", "com.melralor.dashStudent");
        params.put("com.melralor.type", MessageBBConstants.TYPE.DASH);
        intent.putExtra("com.melralor.content", params);

        startActivity(intent);

    });
    /**
     * The content extra is an empty map.
     */
    private View.OnClickListener loadNotifications = (view -> {
        Intent intent = new Intent(getActivity(), NotificationActivity.class);
        intent.putExtra("com.melralor.content", new HashMap());
        startActivity(intent);

    });

    private View.OnClickListener loadSocial = (view) -> {
        Intent intent = new Intent(getActivity(), SocialActivity.class);
        intent.putExtra("com.melralor.key", "com.melralor.dashStudent");
        startActivity(intent);
    };

    /**
     * Opens the subject selection panel over the overlay, hides the other panel, and sets
     * popupIsUp so that back or an overlay tap can close it.
     */
    private View.OnClickListener loadSubjectSelection = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupIsUp = true;
            mGroupedContainer.setVisibility(View.VISIBLE);
            mSubjectSelectionContainer.setVisibility(View.VISIBLE);
            mSocailGroupContainer.setVisibility(View.GONE);

            // The panel grows from the tapped tile: the tile's offsets from the root view are the
            // start point and the panel's own top is the end point (see getAnimation).
            mSubjectSelectionContainer.startAnimation(getAnimation(getRelativeLeft(v), getRelativeTop(v),
                    v.getHeight(), mSubjectSelectionContainer.getTop()));
        }
    };
    private View.OnClickListener loadHistoricalCourses = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A paymentStatus of exactly "true" blocks the screen with a non-cancellable dialog;
            // any other value, including an empty one, opens it.
            if (paymentStatus.equals("true")) {
                alert = new AlertDialog.Builder(getActivity());
                alert.setPositiveButton(getString(R.string.ok), null);
                alert.setCancelable(false);
                alert.setMessage(getString(R.string.grades_denial_alert_message));
                alert.show();
            } else {
                Intent intent = new Intent(getActivity(), HistoricalAcademiActivity.class);
                HashMap params = new HashMap();
                params.put("com.melralor.type", "TYPE_DASH");
                params.put("com.melralor.key", "com.melralor.dashStudent");
                intent.putExtra("com.melralor.content", params);
                startActivity(intent);
            }
        }

    };
    /**
     * Opens settings with request code 100, the same code that openAppSettings uses.
     */
    private View.OnClickListener loadSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivityForResult(intent, 100);
        }

    };
    /**
     * Shows a fixed English message rather than a string resource.
     */
    private View.OnClickListener loadToast = (view -> {
        Toast.makeText(getActivity(), "This functionality is not available in this sprint", Toast.LENGTH_SHORT).show();
    });
    /**
     * Opens the course list in dashboard mode, with type and key in a content map.
     */
    private View.OnClickListener loadCourses = (view) -> {

        Intent intent = new Intent(getActivity(), CourseActivity.class);

        HashMap params = new HashMap();
        params.put("com.melralor.type", "TYPE_DASH");
        params.put("com.melralor.key", "com.melralor.dashStudent");
        intent.putExtra("com.melralor.content", params);
        startActivity(intent);
    };

    /**
     * The key is the providerId from moreData followed by "dash", or just "dash" when moreData has
     * no providerId.
     */
    private View.OnClickListener loadContact = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ContactUsActivity.class);
            intent.putExtra("com.melralor.key", JsonParser.getString(moreData, "providerId", "") + "dash");
            startActivity(intent);
        }

    };
    /**
     * Mirror of loadSubjectSelection for the academic panel: it shows the overlay and this panel,
     * hides the subject selection panel, and animates from the tapped tile.
     */
    private View.OnClickListener showAcademic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupIsUp = true;
            mGroupedContainer.setVisibility(View.VISIBLE);
            mSocailGroupContainer.setVisibility(View.VISIBLE);
            mSubjectSelectionContainer.setVisibility(View.GONE);

            mSocailGroupContainer.startAnimation(getAnimation(getRelativeLeft(v), getRelativeTop(v),
                    v.getHeight(), mSocailGroupContainer.getTop()));
        }

    };
    /**
     * Opens the general survey list with the dashboard key.
     */
    private View.OnClickListener loadSurvey = (view) -> {
        Intent intent = new Intent(getActivity(), SurveyActivity.class);
        HashMap params = new HashMap();
        params.put("com.melralor.type", SurveyConstants.TYPE.SURVEY_GENERAL);
        params.put("com.melralor.key", "com.melralor.dashStudent");
        intent.putExtra("com.melralor.content", params);
        startActivity(intent);
    };
    private View.OnClickListener loadGrades = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Same payment gate as loadHistoricalCourses: a "true" status shows the denial dialog
            // and the grades flow is never started.
            if (paymentStatus.equals("true")) {
                alert = new AlertDialog.Builder(getActivity());
                alert.setPositiveButton(getString(R.string.ok), null);
                alert.setCancelable(false);
                alert.setMessage(getString(R.string.grades_denial_alert_message));
                alert.show();
            } else {
                Intent intent = new Intent(getActivity(), CourseActivity.class);
                final HashMap courseParams = new HashMap();
                // The inner map configures CourseActivity's course list. The outer map wraps it
                // under the same "com.melralor.content" key and passes GradesActivity as a Class
                // object under "class".
                courseParams.put("com.melralor.type", GradesConstants.TYPE.STUDENT_COURSE);
                courseParams.put("com.melralor.noKey", true);
                courseParams.put("com.melralor.tabs", false);

                HashMap params = new HashMap();
                params.put("com.melralor.type", "TYPE_NO_DASH");
                params.put("com.melralor.key", "com.melralor.dashStudent");
                params.put("class", GradesActivity.class);
                params.put("com.melralor.content", courseParams);


                intent.putExtra("com.melralor.content", params);
                // Started with request code 200, separate from the 100 used for settings.
                startActivityForResult(intent, 200);

            }

        }
    };
    /**
     * One listener shared by several tiles, told apart by view ID; each case passes a key to
     * loadWebsite, and an ID not listed here does nothing. For example, a tap on the booking
     * container loads the "booking" URL.
     */
    private View.OnClickListener loadLink = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.dash_social_container:
                    loadWebsite("oneCampus");
                    break;
                case R.id.dash_student_hub_container:
                    loadWebsite("portalhub");
                    break;
                case R.id.dash_library_container:
                    loadWebsite("library");
                    break;
                case R.id.dash_blackborad_container:
                    loadWebsite("blackboard");
                    break;
                case R.id.dash_subjectselection_btn:
                    loadWebsite("subjectSelection");
                    break;
                case R.id.dash_booking_container:
                    loadWebsite("booking");
                    break;
                case R.id.dash_courseselection_btn:
                    loadWebsite("courseStructure");
                    break;
            }
        }
    };

    /**
     * Requests CAMERA first and ACCESS_FINE_LOCATION second; onRequestPermissionsResult relies on
     * that order when it reads grantResults[0] and [1], and only there does the QR flow continue.
     */
    private View.OnClickListener loadAttendance = (view) -> requestPermissions(
            new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION},
            MY_PERMISSIONS_REQUEST_CAMERA_LOCATION);

    /**
     * Fetches the profile through ProfileTask with the shared progress dialog; it forces a refresh
     * only when ProfileModel has no profile cached under the dashboard key, and otherwise lets the
     * task use the cache.
     */
    private View.OnClickListener loadProfile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProfileTask myTask = new ProfileTask(getActivity());
            myTask.setmProgressDialog(mProgressDialog);
            myTask.setKey("com.melralor.dashStudent");

            SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", user.getString("userId", null));
            params.put("userNC", user.getString("userNC", null));
            params.put("roleId", user.getString("profile", null));
            params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));

            // With no token stored, the literal "NOMOODLE" is sent instead.
            params.put("userToken", user.getString("userToken", "NOMOODLE"));
            if (ProfileModel.getInstance().getProfile("com.melralor.dashStudent") == null) {
                myTask.setForceToRefresh(true);
            } else
                myTask.setForceToRefresh(false);

            myTask.executeTask("getProfile", "profileGetListClient", params);
        }
    };
    /**
     * Dims a pressed tile to half opacity and restores it on release or cancel; returning false
     * leaves the event unconsumed, so the click listener still fires.
     */
    private View.OnTouchListener onTouch = (view, motionEvent) -> {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.5f);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(1f);
        }
        return false;
    };
    /**
     * Opens classroom search with the dashboard key.
     */
    private View.OnClickListener loadSearchClassroom = (view) -> {
        Intent intent = new Intent(getActivity(), SearchClassroomActivity.class);
        intent.putExtra("com.melralor.key", "com.melralor.dashStudent");
        startActivity(intent);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching to container; the framework attaches the
        // returned root.
        View root = inflater.inflate(R.layout.dashboard_student_view_normal_p_style4, container, false);

        // The separator belongs to the host activity's layout, so it is looked up through the
        // window's decor view rather than this fragment's root.
        View separator = (View) getActivity().getWindow().getDecorView().findViewById(R.id.main_separator);
        separator.setVisibility(View.GONE);

        // Assigns the static preferences handle that later methods in this class read.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        TextView userName = (TextView) root.findViewById(R.id.dash_user_name);
        // The stored name is uppercased; an absent name leaves the label empty.
        userName.setText(user.getString("name", "").toUpperCase());

        // Both flags are read only here, so a change in preferences shows only when the view is
        // created again.
        paymentStatus = user.getString("paymentStatus", "");
        isSubjectSelectionEnabled = user.getString("isSubjectSelectionEnabled", "");

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        mBadgeEmail = (TextView) root.findViewById(R.id.dash_badge_email);
        TextView mBadgeAnnouncement = (TextView) root.findViewById(R.id.icon_announcment_bottom);
        mMessageCounter = (TextView) root.findViewById(R.id.icon_messages_icon_bottom);
        mSurveyCount = (TextView) root.findViewById(R.id.icon_survey_bottom);
        mNotificationCount = (TextView) root.findViewById(R.id.icon_notification_bottom);

        // Physical diagonal in inches: each side is pixels divided by dots per inch. For 1080 by
        // 2340 pixels at 400 dpi, the sides are 2.7 and 5.85 inches and the diagonal is about
        // 6.44, which takes the large-screen branch below.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        double wi = (double) screenWidth / (double) dm.xdpi;
        double hi = (double) screenHeight / (double) dm.ydpi;
        double screenInches = Math.sqrt(Math.pow(wi, 2) + Math.pow(hi, 2));

        ImageView courseIcon = (ImageView) root.findViewById(R.id.course_img);
        ImageView msgIcon = (ImageView) root.findViewById(R.id.msg_img);
        ImageView subjectSelectionIcon = (ImageView) root.findViewById(R.id.subject_selection_img);
        ImageView dashEmailBtn = (ImageView) root.findViewById(R.id.dash_email_btn);
        ImageView dashNotification = (ImageView) root.findViewById(R.id.dash_notification_btn);
        ImageView dashGradesBtn = (ImageView) root.findViewById(R.id.dash_academic_btn);
        ImageView dashSocialBtn = (ImageView) root.findViewById(R.id.dash_social_btn);
        ImageView dashLibraryBtn = (ImageView) root.findViewById(R.id.dash_library_btn);
        ImageView dashAnnouncementBtn = (ImageView) root.findViewById(R.id.dash_announcment_btn);
        ImageView dashBlackBoardBtn = (ImageView) root.findViewById(R.id.dash_blackborad_btn);
        ImageView dashContactUsBtn = (ImageView) root.findViewById(R.id.dash_contact_us_btn);
        ImageView dashStudentHubBtn = (ImageView) root.findViewById(R.id.dash_student_hub_btn);
        ImageView dashSettingsnBtn = (ImageView) root.findViewById(R.id.dash_settings_btn);
        ImageView dashSocialNeworkBtn = (ImageView) root.findViewById(R.id.dash_social_network_btn);
        ImageView dashTimeTableBtn = (ImageView) root.findViewById(R.id.dash_timetable_btn);
        ImageView dashClassroomBtn = (ImageView) root.findViewById(R.id.dash_classroom_btn);
        ImageView surveyIcon = (ImageView) root.findViewById(R.id.survey_img);
        ImageView attendanceIcon = (ImageView) root.findViewById(R.id.dash_attendance_btn);
        // Same view ID as attendanceIcon, so both names refer to one ImageView and the two padding
        // calls below set the same values.
        attendanceImage = (ImageView) root.findViewById(R.id.dash_attendance_btn);

        TextView dashEmailText = (TextView) root.findViewById(R.id.dash_email_text);
        TextView dashAcademicText = (TextView) root.findViewById(R.id.dash_academic_text);
        TextView dashSocialText = (TextView) root.findViewById(R.id.dash_social_text);
        TextView dashNotificationText = (TextView) root.findViewById(R.id.dash_notification_text);
        TextView dashLibraryText = (TextView) root.findViewById(R.id.dash_library_text);
        TextView dashAnnouncementText = (TextView) root.findViewById(R.id.dash_announcment_text);
        TextView dashBlackBoardText = (TextView) root.findViewById(R.id.dash_blackborad_text);
        TextView dashContactUsText = (TextView) root.findViewById(R.id.dash_contact_us_text);
        TextView dashStudentHubText = (TextView) root.findViewById(R.id.dash_student_hub_text);
        TextView dashSettingsText = (TextView) root.findViewById(R.id.dash_settings_text);
        TextView dashTimeTableText = (TextView) root.findViewById(R.id.dash_time_table_text);
        TextView dashSocialNetworkText = (TextView) root.findViewById(R.id.dash_social_network_text);
        TextView dashBookingText = (TextView) root.findViewById(R.id.dash_booking_text);
        attendanceTextview = (TextView) root.findViewById(R.id.dash_attendance_text);
        TextView dashClassroomText = (TextView) root.findViewById(R.id.dash_classroom_text);
        TextView dashSurveyText = (TextView) root.findViewById(R.id.dash_survey_text);

        mGroupedContainer = (RelativeLayout) root.findViewById(R.id.dash_grouped_container);
        mSocailGroupContainer = (LinearLayout) root.findViewById(R.id.dash_socialgroup_container);
        mSubjectSelectionContainer = (LinearLayout) root.findViewById(R.id.dash_ss_container);
        mSurveyCompleteContainer = (RelativeLayout) root.findViewById(R.id.dash_survey_complete_container);
        mExtraContainer = (RelativeLayout) root.findViewById(R.id.dash_exta_complete_container);

        // Converts dp to pixels and rounds to nearest: at density 2.0, 15 dp gives (int)(30 + 0.5)
        // = 30 px, 60 dp gives 120 px and 1 dp gives 2 px.
        final float scale = getResources().getDisplayMetrics().density;
        int pixelsPadding = (int) (15 * scale + 0.5f);
        int pixelsPosition = (int) (60 * scale + 0.5f);
        int pixelsPositionMessage = (int) (55 * scale + 0.5f);
        int pixelsPositionNotification = (int) (65 * scale + 0.5f);
        int padding = (int) (5 * scale + 0.5f);
        int paddingNeeded = (int) (1 * scale + 0.5f);

        // Only displays over 5.7 inches get the larger paddings, text sizes and badge offsets;
        // smaller ones keep the values from the layout file.
        if (screenInches > 5.7) {

            courseIcon.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, pixelsPadding);
            subjectSelectionIcon.setPadding(paddingNeeded, paddingNeeded, paddingNeeded, paddingNeeded);
            msgIcon.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, pixelsPadding);

            surveyIcon.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, pixelsPadding);
            dashEmailBtn.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);
            dashGradesBtn.setPadding(paddingNeeded, paddingNeeded, paddingNeeded, paddingNeeded);
            dashSocialBtn.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);
            dashNotification.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);
            dashLibraryBtn.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);
            dashAnnouncementBtn.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);
            dashBlackBoardBtn.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);
            dashContactUsBtn.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);
            dashStudentHubBtn.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);
            dashSettingsnBtn.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);
            dashSocialNeworkBtn.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);
            dashTimeTableBtn.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);
            dashClassroomBtn.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);

            attendanceImage.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);
            attendanceIcon.setPadding(pixelsPadding, pixelsPadding, pixelsPadding, padding);

            // pixelsToSp(25) divides by scaledDensity and setTextSize(float) treats its value as
            // sp, so every label ends up exactly 25 physical pixels tall whatever the density.
            dashEmailText.setTextSize(pixelsToSp(25));
            dashAcademicText.setTextSize(pixelsToSp(25));
            dashSocialText.setTextSize(pixelsToSp(25));
            dashNotificationText.setTextSize(pixelsToSp(25));
            dashLibraryText.setTextSize(pixelsToSp(25));
            dashAnnouncementText.setTextSize(pixelsToSp(25));
            dashBlackBoardText.setTextSize(pixelsToSp(25));
            dashContactUsText.setTextSize(pixelsToSp(25));
            dashStudentHubText.setTextSize(pixelsToSp(25));
            dashSettingsText.setTextSize(pixelsToSp(25));
            dashTimeTableText.setTextSize(pixelsToSp(25));
            dashSocialNetworkText.setTextSize(pixelsToSp(25));
            dashClassroomText.setTextSize(pixelsToSp(25));
            dashSurveyText.setTextSize(pixelsToSp(25));
            attendanceTextview.setTextSize(pixelsToSp(25));
            dashBookingText.setTextSize(pixelsToSp(25));


            // New RelativeLayout.LayoutParams carry no layout rules, so each badge is placed only
            // by these margins from the parent's top-left corner.
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.setMargins(pixelsPosition, pixelsPadding, 0, 0);
            mBadgeEmail.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The notification badge uses the 55 dp horizontal offset; the announcement badge
            // below uses 65 dp and the email badge 60 dp.
            params2.setMargins(pixelsPositionMessage, pixelsPadding, 0, 0);
            mNotificationCount.setLayoutParams(params2);


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(pixelsPositionNotification, pixelsPadding, 0, 0);
            mBadgeAnnouncement.setLayoutParams(params);
        }

        // Holds the profile image and providerId for the rest of the fragment's life.
        moreData = JsonParser.createJSONObject(user.getString("moreDataNew", ""));
        ImageView userImage = (ImageView) root.findViewById(R.id.dash_user_image);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.toByteArray();
        // The profile image arrives as Base64 text in moreData and is decoded to bytes for Glide,
        // which shows the user_img placeholder while loading and rounds the result with
        // RoundImageTransform.
        byte[] imageBase64 = Base64.decode(JsonParser.getString(moreData, "base64Image", ""), Base64.DEFAULT);
        Glide.with(getContext()).load(imageBase64).placeholder(StyleMelralor.getImage(getContext(), "user_img")).
                transform(new BitmapTransformation[]{
                        new RoundImageTransform(getContext())}).into(userImage);

        // The count is written even when it is zero; the visibility check that follows hides the
        // badge in that case.
        mNotificationCount.setText(getGeneralUnreadNotificationCount() + "");
        if (getGeneralUnreadNotificationCount() > 0) {
            mNotificationCount.setVisibility(View.VISIBLE);
        } else {
            mNotificationCount.setVisibility(View.INVISIBLE);
        }

        // From here on, notification events reach update(); onDetach unregisters.
        NotificationCore.getObservableObject().addObserver(this);

        // Both keys point at badge views, so highlightingIcon can style them.
        resourcesToPaint.put("ann", (TextView) root.findViewById(R.id.icon_announcment_bottom));
        resourcesToPaint.put("msg", (TextView) mMessageCounter);

        RelativeLayout subjectContainer = (RelativeLayout) root.findViewById(R.id.dash_subject_container);
        RelativeLayout dashTimetabelContainer = (RelativeLayout) root.findViewById(R.id.dash_timetable_container);
        RelativeLayout dashSubjectSelectionContainer = (RelativeLayout) root.findViewById(R.id.dash_subject_selection_container);
        RelativeLayout messagesContainer = (RelativeLayout) root.findViewById(R.id.dash_messages_container);
        RelativeLayout emailContainer = (RelativeLayout) root.findViewById(R.id.dash_email_container);
        RelativeLayout notificationContainer = (RelativeLayout) root.findViewById(R.id.dash_notification_container);
        RelativeLayout settingsContainer = (RelativeLayout) root.findViewById(R.id.dash_settings_container);
        RelativeLayout contactContainer = (RelativeLayout) root.findViewById(R.id.dash_contact_container);
        RelativeLayout announcementContainer = (RelativeLayout) root.findViewById(R.id.dash_announcment_container);
        RelativeLayout academicContainer = (RelativeLayout) root.findViewById(R.id.dash_academic_container);
        RelativeLayout socialContainer = (RelativeLayout) root.findViewById(R.id.dash_social_container);
        RelativeLayout socialNetworkContainer = (RelativeLayout) root.findViewById(R.id.dash_social_network_container);
        RelativeLayout libraryConainer = (RelativeLayout) root.findViewById(R.id.dash_library_container);
        RelativeLayout studentHubContainer = (RelativeLayout) root.findViewById(R.id.dash_student_hub_container);
        RelativeLayout blackboardContainer = (RelativeLayout) root.findViewById(R.id.dash_blackborad_container);
        RelativeLayout dashSurveyContainer = (RelativeLayout) root.findViewById(R.id.dash_survey_container);
        RelativeLayout mAttendanceContainer = (RelativeLayout) root.findViewById(R.id.dash_attendance_container);
        RelativeLayout mBookignsContainer = (RelativeLayout) root.findViewById(R.id.dash_booking_container);

        //BOTTON:
        LinearLayout btnProfile = (LinearLayout) root.findViewById(R.id.bottom_profile);
        RelativeLayout marksContainer = (RelativeLayout) root.findViewById(R.id.dash_marks_btn);
        RelativeLayout gradeContainer = (RelativeLayout) root.findViewById(R.id.dash_grade_btn);
        RelativeLayout mSubjectSelectionBtn = (RelativeLayout) root.findViewById(R.id.dash_subjectselection_btn);
        RelativeLayout mCourseSelectionBtn = (RelativeLayout) root.findViewById(R.id.dash_courseselection_btn);
        RelativeLayout mClassroomContainer = (RelativeLayout) root.findViewById(R.id.dash_classroom_container);
        RelativeLayout mSubjectSelectionCompleteContainer = (RelativeLayout) root.findViewById(R.id.dash_subject_selection_complete_container);

        // Only the exact string "true" shows the subject selection tile; anything else leaves it
        // INVISIBLE, so it still takes up space.
        if (isSubjectSelectionEnabled.equals("true")) {
            mSubjectSelectionCompleteContainer.setVisibility(View.VISIBLE);
        } else {
            mSubjectSelectionCompleteContainer.setVisibility(View.INVISIBLE);
        }
        // The overlay starts hidden; tapping it hides both panels with GONE and clears popupIsUp,
        // the same reset the back key does in onResume.
        mGroupedContainer = (RelativeLayout) root.findViewById(R.id.dash_grouped_container);
        mGroupedContainer.setVisibility(View.INVISIBLE);
        mGroupedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGroupedContainer.setVisibility(View.INVISIBLE);
                mSocailGroupContainer.setVisibility(View.GONE);
                mSubjectSelectionContainer.setVisibility(View.GONE);
                popupIsUp = false;
            }
        });

        // Each tile is bound to one of the listener fields declared above; loadLink is shared and
        // dispatches on the view ID.
        subjectContainer.setOnClickListener(loadCourses);
        settingsContainer.setOnClickListener(loadSettings);
        announcementContainer.setOnClickListener(loadAnnouncement);
        notificationContainer.setOnClickListener(loadNotifications);
        dashTimetabelContainer.setOnClickListener(loadSchedule);
        messagesContainer.setOnClickListener(loadMessage);
        emailContainer.setOnClickListener(loadEmail365);
        academicContainer.setOnClickListener(showAcademic);
        socialContainer.setOnClickListener(loadLink);
        studentHubContainer.setOnClickListener(loadLink);
        libraryConainer.setOnClickListener(loadLink);
        blackboardContainer.setOnClickListener(loadLink);
        dashSubjectSelectionContainer.setOnClickListener(loadSubjectSelection);
        btnProfile.setOnClickListener(loadProfile);
        mBookignsContainer.setOnClickListener(loadLink);
        contactContainer.setOnClickListener(loadContact);
        socialNetworkContainer.setOnClickListener(loadSocial);
        gradeContainer.setOnClickListener(loadHistoricalCourses);
        marksContainer.setOnClickListener(loadGrades);
        mClassroomContainer.setOnClickListener(loadSearchClassroom);
        mSubjectSelectionBtn.setOnClickListener(loadLink);
        mCourseSelectionBtn.setOnClickListener(loadLink);
        dashSurveyContainer.setOnClickListener(loadSurvey);
        mAttendanceContainer.setOnClickListener(loadAttendance);

        //For support check pulsedness
        if (Constants.API > 10) {
            // Press dimming is attached only when Constants.API is above 10, and only to the
            // containers listed here; the academic, social network, booking and classroom tiles
            // get no dimming.
            settingsContainer.setOnTouchListener(onTouch);
            subjectContainer.setOnTouchListener(onTouch);
            settingsContainer.setOnTouchListener(onTouch);
            contactContainer.setOnTouchListener(onTouch);
            announcementContainer.setOnTouchListener(onTouch);
            notificationContainer.setOnTouchListener(onTouch);
            dashTimetabelContainer.setOnTouchListener(onTouch);
            messagesContainer.setOnTouchListener(onTouch);
            emailContainer.setOnTouchListener(onTouch);
            marksContainer.setOnTouchListener(onTouch);
            socialContainer.setOnTouchListener(onTouch);
            studentHubContainer.setOnTouchListener(onTouch);
            libraryConainer.setOnTouchListener(onTouch);
            blackboardContainer.setOnTouchListener(onTouch);
            gradeContainer.setOnTouchListener(onTouch);
            dashSubjectSelectionContainer.setOnTouchListener(onTouch);
            btnProfile.setOnTouchListener(onTouch);
            dashSurveyContainer.setOnTouchListener(onTouch);
            mAttendanceContainer.setOnTouchListener(onTouch);
        }

        String dialogMessage = getString(R.string.loading);

        // Indeterminate and not cancellable; the same instance is handed to ProfileTask and QRTask
        // through setmProgressDialog.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(dialogMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Fills the email badge from the cached folder and message lists before syncFolder asks
        // for fresh folders.
        setupBadgeEmail();
        ((HomeActivity) getActivity()).validateShourcutBadge();

        isVisible = true;
        syncFolder();

        return root;
    }

    /**
     * Sets the attendance tile from the "isAttendanceCheckedIn" preference, and ends a check-in
     * left over from an earlier day by clearing the stored campus and coordinates.
     */
    private void checkAttendanceCheckin() {
        if (user.getBoolean("isAttendanceCheckedIn", false)) {
            attendanceImage.setImageResource(R.drawable.unlock_qr);
            attendanceTextview.setText(getString(R.string.dash_checkout));
            Calendar cal = Calendar.getInstance();

            String checkinDateString = user.getString("checkinDate", "");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            try {
                // Formatting today with dd/MM/yyyy and parsing it back drops the time of day, so a
                // check-in made earlier today compares equal and stays active; only a later
                // calendar day compares greater.
                String currentDateString = sdf.format(cal.getTime());
                Date checkinDate;
                Date currentDate1;
                // A stored date that is missing or malformed throws ParseException, which is only
                // logged, so the tile stays in the checked-in state.
                checkinDate = sdf.parse(checkinDateString);
                currentDate1 = sdf.parse(currentDateString);

                if (currentDate1.compareTo(checkinDate) > 0) {
                    attendanceImage.setImageResource(R.drawable.lock_qr);
                    attendanceTextview.setText(getString(R.string.dash_checkin));
                    SharedPreferences.Editor userEditor = user.edit();
                    userEditor.putBoolean("isAttendanceCheckedIn", false);
                    userEditor.putString("latitude", "");
                    userEditor.putString("longitude", "");
                    userEditor.putString("campusCode", "");
                    userEditor.putString("campusName", "");
                    // commit writes synchronously, so showAttendanceCheckedIn, called right after
                    // in onResume, already sees the cleared flag.
                    userEditor.commit();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            attendanceImage.setImageResource(R.drawable.lock_qr);
            attendanceTextview.setText(getString(R.string.dash_checkin));
        }
    }

    /**
     * Static, and it reads only the SurveyModel cache under the dashboard key; a null or empty
     * list counts as zero. It needs the static views from onCreateView, and onResume calls it both
     * before and after its other background tasks.
     */
    public static void updateSurveyCount() {
        int surveys = 0;
        List<SurveyVO> surveyVOList = SurveyModel.getInstance().getSurveyList("com.melralor.dashStudent");

        if (surveyVOList != null && surveyVOList.size() > 0)
            surveys = surveyVOList.size();

        // With zero surveys both the count and the extra container are hidden and the complete
        // container is removed from layout; otherwise the count is shown and the two containers
        // swap.
        if (surveys == 0) {
            mSurveyCount.setVisibility(View.INVISIBLE);
            mExtraContainer.setVisibility(View.INVISIBLE);
            mSurveyCompleteContainer.setVisibility(View.GONE);
        } else {
            mSurveyCount.setVisibility(View.VISIBLE);
            mSurveyCount.setText(surveys + "");
            mExtraContainer.setVisibility(View.GONE);
            mSurveyCompleteContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sums getLeft up the parent chain until the parent is the root view, whose own offset is not
     * added. A view at left 40 inside a parent at left 16 whose parent is the root gives 56. Every
     * ancestor up to the root must be a View for the cast.
     */
    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView()) {
            return myView.getLeft();
        } else {
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
        }
    }

    /**
     * Same recursion as getRelativeLeft, using getTop.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView()) {
            return myView.getTop();
        } else {
            return myView.getTop() + getRelativeTop((View) myView.getParent());
        }
    }

    /**
     * Grows a panel from the tapped tile. The vertical start is the tile's top minus the panel's
     * top plus half the tile's height, with integer division: top 800, panel top 300 and height
     * 120 give 560. Scale runs from 0 to 1 about the top-left pivot while translation runs to 0,
     * over 200 ms. Passing false to AnimationSet lets each child keep its own interpolator, and
     * fillBefore applies the starting transform before the first frame.
     */
    private AnimationSet getAnimation(float initialRight, float initialTop, int iconHeight, int finalTop) {
        float top = initialTop - finalTop + iconHeight / 2;
        float translateY = top;

        ScaleAnimation animationScale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
        TranslateAnimation animationTranslate = new TranslateAnimation(initialRight, 0, translateY, 0);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(animationScale);
        animation.addAnimation(animationTranslate);
        animation.setFillBefore(true);
        animation.setDuration(200);
        return animation;
    }

    @Override
    public void update(Observable o, Object eventType) {
        // Only "com.melralor.notification" events refresh the icons and the badge; other events are
        // ignored.
        if ("com.melralor.notification".equals(eventType.toString())) {
            // Re-styles the views in resourcesToPaint, then recomputes the badge from the model
            // instead of trusting the event's contents.
            NotificationCore.highlightingIcon(resourcesToPaint);
            mNotificationCount.setText(getGeneralUnreadNotificationCount() + "");
            if (getGeneralUnreadNotificationCount() > 0) {
                mNotificationCount.setVisibility(View.VISIBLE);
            } else {
                mNotificationCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * On each resume this refreshes the cached badges, starts background fetches for surveys,
     * messages and mail folders, installs the back-key handler for the popups, and then restores
     * the attendance state before showing any pending attendance dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        NotificationCore.highlightingIcon(resourcesToPaint);
        setupBadgeEmail();
        executeSurveyBackgroundTask(false);
        updateSurveyCount();
        // The root view has to be focusable in touch mode and hold focus, or its key listener
        // never receives the back key.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back is consumed only while a panel is open; otherwise false lets the activity
                // handle it. Here the panels become INVISIBLE, while the overlay tap uses GONE.
                if (keyCode == KeyEvent.KEYCODE_BACK && popupIsUp) {
                    mGroupedContainer.setVisibility(View.INVISIBLE);
                    mSocailGroupContainer.setVisibility(View.INVISIBLE);
                    mSubjectSelectionContainer.setVisibility(View.INVISIBLE);
                    popupIsUp = false;
                    return true;
                }
                return false;
            }
        });

        // More than 99 unread shows "+99", so 150 shows "+99". The 1 to 99 branch changes only the
        // text and keeps whatever visibility onCreateView or update() last set.
        if (getGeneralUnreadNotificationCount() > 0) {
            if (getGeneralUnreadNotificationCount() > 99) {
                mNotificationCount.setText("+99");
                mNotificationCount.setVisibility(View.VISIBLE);
            } else
                mNotificationCount.setText(getGeneralUnreadNotificationCount() + "");
        } else {
            mNotificationCount.setVisibility(View.INVISIBLE);
        }

        executeTask(false);
        updateSurveyCount();
        isVisible = true;
        syncFolder();

        // Runs before showAttendanceCheckedIn because it may clear a stale check-in, which sends
        // that method to its not-checked-in branch.
        checkAttendanceCheckin();
        showAttendanceCheckedIn();
        SharedPreferences.Editor userEditor = user.edit();
        // Set to true on every resume, whatever its previous value.
        userEditor.putBoolean("showScheduleHelp", true);
        userEditor.commit();

    }


    /**
     * Shows at most one dialog per call, chosen by preference flags. When checked in,
     * markOutAttendance takes priority over showAttendanceCheckedIn; when not checked in, only
     * QRerror is looked at. Each flag is cleared as soon as its dialog is shown, so it appears
     * only once.
     */
    private void showAttendanceCheckedIn() {
        if (user.getBoolean("isAttendanceCheckedIn", false)) {
            if (user.getBoolean("markOutAttendance", false)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                // Confirming sends an "exit" attendance request built from the stored user, campus
                // and coordinates; the "email" parameter carries the userNC value.
                alertDialog.setPositiveButton(getString(R.string.btn_yes), (dialogInterface, ints) -> {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("userId", user.getString("userId", null));
                    params.put("userNC", user.getString("userNC", null));
                    params.put("roleId", user.getString("profile", null));
                    params.put("userName", user.getString("name", null));
                    params.put("email", user.getString("userNC", null));

                    params.put("campusCode", user.getString("campusCode", ""));
                    params.put("campusName", user.getString("campusName", ""));
                    params.put("latitude", user.getString("latitude", ""));
                    params.put("longitude", user.getString("longitude", ""));
                    params.put("attendanceType", "exit");

                    QRTask myTask = new QRTask(getContext());
                    myTask.setmProgressDialog(mProgressDialog);
                    myTask.executeTask("QR_EXIT", "markAttendanceClient", params);
                });
                alertDialog.setTitle(getString(R.string.qr_alert_title));
                alertDialog.setCancelable(true);
                // The message comes from the "QRmessage" preference, with qr_attendance_success
                // used when it is absent.
                alertDialog.setMessage(user.getString("QRmessage", getString(R.string.qr_attendance_success)));
                alertDialog.setNegativeButton(R.string.cancel, null);
                alertDialog.show();
                // Both flags are cleared right after show(), before the user answers, so
                // dismissing the dialog does not bring it back on the next resume.
                SharedPreferences.Editor userEditor = user.edit();
                userEditor.putBoolean("markOutAttendance", false);
                userEditor.putBoolean("showAttendanceCheckedIn", false);
                userEditor.commit();

            } else if (user.getBoolean("showAttendanceCheckedIn", false)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setPositiveButton(getString(R.string.ok), null);
                alertDialog.setCancelable(true);
                alertDialog.setTitle(getString(R.string.qr_welcome_title));
                alertDialog.setMessage(user.getString("QRmessage", getString(R.string.qr_attendance_success)));
                alertDialog.show();

                SharedPreferences.Editor userEditor = user.edit();
                userEditor.putBoolean("showAttendanceCheckedIn", false);
                userEditor.commit();

            }
        } else if (user.getBoolean("QRerror", false)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setPositiveButton(getString(R.string.ok), null);
            alertDialog.setCancelable(true);
            alertDialog.setTitle(getString(R.string.qr_error_title));
            alertDialog.setMessage(user.getString("QRmessage", getString(R.string.defaultError)));
            alertDialog.show();
            SharedPreferences.Editor userEditor = user.edit();
            userEditor.putBoolean("QRerror", false);
            userEditor.commit();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the addObserver call in onCreateView, so a detached fragment stops getting
        // notification events.
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the visibility flag changes here; the observer stays registered until onDetach.
        isVisible = false;
    }

    private void loadToast() {
        String text = getString(R.string.notavailable);
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Called only after both permissions are granted. With no active network it shows a
     * non-cancellable error. When checked in, it asks before sending an "exit" attendance request
     * whose parameters are read when the dialog is built. Otherwise it asks GpsUtils to turn on
     * location, and the callback starts LocationUpdatesService and opens QrActivity.
     */
    void loadQr() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which falls into the
        // network error branch.
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

            if (user.getBoolean("isAttendanceCheckedIn", false)) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("userId", user.getString("userId", null));
                params.put("userNC", user.getString("userNC", null));
                params.put("roleId", user.getString("profile", null));
                params.put("userName", user.getString("name", null));
                params.put("email", user.getString("userNC", null));

                params.put("campusCode", user.getString("campusCode", ""));
                params.put("campusName", user.getString("campusName", ""));
                params.put("latitude", user.getString("latitude", ""));
                params.put("longitude", user.getString("longitude", ""));
                params.put("attendanceType", "exit");

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage(R.string.qr_attendance_checkin_msg)
                        .setCancelable(true)
                        .setTitle(getString(R.string.qr_alert_title))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.btn_yes, (dialogInterface, i) -> {
                            QRTask myTask = new QRTask(getContext());
                            myTask.setmProgressDialog(mProgressDialog);
                            myTask.executeTask("QR_EXIT", "markAttendanceClient", params);
                        }).create().show();
            } else {
                // The callback runs the same steps for any value of isGPSEnable.
                new GpsUtils(getContext()).turnGPSOn(isGPSEnable -> {
                    Intent intent = new Intent(getContext(), LocationUpdatesService.class);
                    getContext().startService(intent);
                    startActivity(new Intent(getActivity(), QrActivity.class));
                });
            }
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setPositiveButton(getString(R.string.ok), null);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.networkError));
            alertDialog.show();
        }
    }

    /**
     * Opens this app's system details page, addressed by a "package:" URI built from the package
     * name, so the user can grant permissions by hand; it uses request code 100, the same as
     * loadSettings.
     */
    void openAppSettings() {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        i.setData(uri);
        startActivityForResult(i, 100);
    }

    /**
     * grantResults follow the order of the request array: CAMERA first, then ACCESS_FINE_LOCATION.
     * Only when both are granted does the QR flow start. A permission denied with "never ask again"
     * opens the app's settings; any other outcome, including a cancelled request with empty arrays,
     * waits for the next tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Both permissions granted: the attendance flow continues in loadQr.
                    loadQr();

                } else {
                    // Stops at the first denied permission whose rationale check returns false, so
                    // settings open at most once per result.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i])) {
                            openAppSettings();
                            break;
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the inherited field already holds the value while the
        // superclass's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Resolves the URL for a key and opens it in MelralorWebView with a title and screen name.
     * "subjectSelection" has its own preference and default address; the other keys are looked up
     * in the JSON stored under "urls".
     */
    void loadWebsite(String key) {
        // Reassigns the static preferences handle before reading.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        JSONObject jObject;
        String webUrl;
        if (key.contains("subjectSelection")) {
            webUrl = user.getString("subjectSelection", "https://portal.example/subject-selection/");
        } else {
            try {
                jObject = new JSONObject(user.getString("urls", ""));
                // Unparseable stored JSON or a missing key both throw JSONException and fall back
                // to the default site below.
                webUrl = jObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                webUrl = "https://www.university.example/";
            }
        }

        Intent context = new Intent(getActivity(), MelralorWebView.class);
        context.putExtra("melralor.KEY_URL", webUrl);

        // Matching uses contains, checked in this order; a key that matches none of these is
        // uppercased for both extras, so "library" gets the title "LIBRARY".
        if (key.contains("portalhub")) {
            context.putExtra("melralor.KEY_TITLE", getString(R.string.dash_student_hub));
            context.putExtra("melralor.KEY_SCREEN_NAME", "STUDENT HUB");
        } else if (key.contains("booking")) {
            context.putExtra("melralor.KEY_TITLE", getString(R.string.dash_booking));
            context.putExtra("melralor.KEY_SCREEN_NAME", getString(R.string.dash_booking));
        } else if (key.contains("subjectSelection")) {
            context.putExtra("melralor.KEY_TITLE", getString(R.string.dash_subject_selection));
            context.putExtra("melralor.KEY_SCREEN_NAME", getString(R.string.dash_subject_selection));
        } else if (key.contains("courseStructure")) {
            context.putExtra("melralor.KEY_TITLE", getString(R.string.dash_course_structure));
            context.putExtra("melralor.KEY_SCREEN_NAME", getString(R.string.dash_course_structure));
        } else {
            context.putExtra("melralor.KEY_TITLE", key.toUpperCase());
            context.putExtra("melralor.KEY_SCREEN_NAME", key.toUpperCase());
        }
        startActivity(context);
    }

    /**
     * Reads cached lists only. First it finds the folder whose display name is "INBOX", ignoring
     * case. If none matches, folderID keeps its previous value, which is "" until one is found.
     * The list key is "com.melralor.dashStudent-" plus that ID.
     */
    private void setupBadgeEmail() {
        List<FolderVO> folderList = Office365Model.getInstance().getFolderList("com.melralor.dashStudent" + "-FOLDER");
        for (int i = 0; i < folderList.size(); i++) {
            if (folderList.get(i).getDisplayName().equalsIgnoreCase("INBOX")) {
                folderID = folderList.get(i).getId();
                break;
            }
        }

        // If no INBOX has ever been found, folderID is "" and the lookup key ends in a bare "-".
        List<EmailVO> messageList = Office365Model.getInstance().getEmailList("com.melralor.dashStudent" + "-" + folderID);
        int unreadEmails = 0;
        for (int i = 0; i < messageList.size(); i++) {
            if (!messageList.get(i).isRead()) {
                unreadEmails++;
            }
        }

        // Zero hides the badge; more than 99 shows "+99", so 150 unread shows "+99".
        if (unreadEmails == 0) {
            mBadgeEmail.setVisibility(View.INVISIBLE);
        } else {
            mBadgeEmail.setVisibility(View.VISIBLE);
            if (unreadEmails > 99)
                mBadgeEmail.setText("+99");
            else
                mBadgeEmail.setText(String.valueOf(unreadEmails));
        }
        // Stores the uncapped count (150 stays 150) in the same preferences file the rest of the
        // class uses, under "EMAIL_UNREAD_COUNT".
        SharedPreferences preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = preferences.edit();
        userEditor.putInt("EMAIL_UNREAD_COUNT", unreadEmails);
        userEditor.commit();
    }

    /**
     * Starts a MessageBBTask for the inbox list; onResume passes false, so forcing a refresh is
     * left to the task. The fragment is passed in with setFragment.
     */
    private void executeTask(boolean forceRefresh) {
        MessageBBTask myTask = new MessageBBTask(getActivity());
        myTask.setForceRefresh(forceRefresh);
        myTask.setFragment(this);
        myTask.setContext(getActivity());
        // The key has no separator, giving "com.melralor.dashStudentinbox".
        myTask.setKey("com.melralor.dashStudent" + "inbox");
        myTask.executeTask("getMessageList", "msgBBListUserClient", getParameters());
    }

    /**
     * Message list parameters read from preferences; numMax is sent as a string and defaults to
     * "40", and the folder is always "inbox".
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", user.getString("userId", null));
        params.put("userIdBB", user.getString("userIdBB", null));
        // userData is stored as JSON text and sent as a parsed object.
        params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
        params.put("userNC", user.getString("userNC", null));
        params.put("roleId", user.getString("profile", null));
        params.put("numMax", user.getString("numMaxList", "40"));
        params.put("userToken", user.getString("userToken", "NOMOODLE"));
        params.put("folder", "inbox");
        params.put("lang", user.getString("lang", ""));

        return params;
    }

    /**
     * Uses the background survey action under the dashboard key, the same key updateSurveyCount
     * reads from SurveyModel.
     */
    private void executeSurveyBackgroundTask(boolean forceRefresh) {

        SurveyTask myTask = new SurveyTask(getActivity());
        myTask.setForceRefresh(forceRefresh);
        myTask.setFragment(this);

        myTask.setKey("com.melralor.dashStudent");
        myTask.executeTask("ACTION_GET_SURVEY_LIST_BACKGROUND", "surveyGetListClient", createSurveyParams());

    }

    /**
     * Only the user ID, userNC and profile role are sent for the survey list.
     */
    private HashMap<String, Object> createSurveyParams() {
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", user.getString("userId", null));
        params.put("userNC", user.getString("userNC", null));
        params.put("roleId", user.getString("profile", null));
        return params;
    }

    /**
     * Adds the unread counts of seven fixed category codes for the stored profile; categories
     * outside this list never count toward the badge.
     */
    private int getGeneralUnreadNotificationCount() {
        int counter = 0;

        // A missing "profile" preference is passed as an empty string.
        counter += NotificationCoreModel.getInstance().getUnreadByCategory(user.getString("profile", ""), "mrk");
        counter += NotificationCoreModel.getInstance().getUnreadByCategory(user.getString("profile", ""), "gnr");
        counter += NotificationCoreModel.getInstance().getUnreadByCategory(user.getString("profile", ""), "emg");
        counter += NotificationCoreModel.getInstance().getUnreadByCategory(user.getString("profile", ""), "cac");
        counter += NotificationCoreModel.getInstance().getUnreadByCategory(user.getString("profile", ""), "cam");
        counter += NotificationCoreModel.getInstance().getUnreadByCategory(user.getString("profile", ""), "evt");
        counter += NotificationCoreModel.getInstance().getUnreadByCategory(user.getString("profile", ""), "srv");

        return counter;
    }

    private void callGA(String screenName) {
      // Reports screenName to MelralorApplication's tracker for the host activity.
      MelralorApplication.getInstance().sendTracker(getActivity(), screenName);
    }


    /**
     * Asks the Microsoft Graph mailFolders endpoint for up to 1000 folders using the current
     * access token. The result goes under the "-FOLDER" key, the same key setupBadgeEmail reads to
     * find INBOX.
     */
    private void syncFolder() {
        Office365RequestManager.Builder request = new Office365RequestManager
                .Builder(getActivity(),  AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl("https://graph.microsoft.com/v1.0/me/mailFolders?$top=1000");

        EmailTask emailTask = new EmailTask(getActivity(), request);
        emailTask.setKey("com.melralor.dashStudent" + "-FOLDER");
        emailTask.setFragment(this);
        // The action name alone selects the folder request; no service name or parameters are
        // passed.
        emailTask.executeTask("OFFICE365_ACTION_GET_FOLDERS", null, null);

    }

    /**
     * Divides by scaledDensity so that setTextSize(float), which takes sp, yields px physical
     * pixels. At a scaledDensity of 2.625, 25 becomes about 9.52 sp, which renders as 25 px.
     */
    public float pixelsToSp(float px) {
        float scaledDensity = getActivity().getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

}
