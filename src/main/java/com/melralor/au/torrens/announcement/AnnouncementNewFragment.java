/*
 * Screen for composing a new announcement. It reads an optional course and type from the fragment
 * arguments, checks the title and detail fields when the send menu item is chosen, and passes a
 * parameter map to AnnouncementTask. The task reports back through the static fields here: it
 * reads isVisible to decide whether to close the activity at once, otherwise sets isCreated, and
 * uses the static alert builder for error messages. onResume then finishes a close that was put
 * off while the screen was hidden. onCreateView must run before any send, since it builds the
 * dialogs and resets isCreated to empty.
 */
package com.melralor.au.torrens.announcement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseVO;

import java.util.HashMap;

public class AnnouncementNewFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "ANNOUNCEMENT NEW";

    /**
     * Read by AnnouncementTask to choose between closing the screen at once and putting the close
     * off through isCreated. It is true from onCreateView or onResume until onPause.
     */
    public static boolean isVisible;
    /**
     * Result the task leaves while the screen is hidden. onResume acts on "COURSE" or "DASH"; the
     * empty string set in onCreateView means nothing is pending.
     */
    public static String isCreated;

    /**
     * Shared with AnnouncementTask.showAlert, which shows messages only while this builder is
     * non-null. It is rebuilt on every onCreateView, so it belongs to the current activity.
     */
    public static AlertDialog.Builder alert;
    public static ProgressDialog mProgressDialog;

    private View view;
    /**
     * Null selects the course create action in createAnn; any value from the arguments selects the
     * dashboard action.
     */
    private AnnouncementConstants.TYPE type;
    private CourseVO courseSelected;

    private EditText mAnnTitle;
    private EditText mAnnDetail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ann_new_view_normal_p_style1, container, false);
        view.setBackgroundColor(Color.WHITE);

        screenName = SCREEN_NAME;

        TextView courseTextView = (TextView) view.findViewById(R.id.ann_course_text_view);
        TextView codeTextView = (TextView) view.findViewById(R.id.ann_code_text_view);
        mAnnTitle = (EditText) view.findViewById(R.id.ann_new_title_edit_text);
        mAnnDetail = (EditText) view.findViewById(R.id.ann_new_detail_edit_text);

        // Both keys are optional. Without "course" the course labels keep their inflated text and
        // getParameters adds no course fields.
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = (AnnouncementConstants.TYPE) arguments.get("com.melralor.type");
            if (arguments.containsKey("course")) {
                courseSelected = (CourseVO) getArguments().get("course");
                courseTextView.setText(courseSelected.getCourseName());
                codeTextView.setText(courseSelected.getCourseId());
            }
        }

        String okString = getString(R.string.ok);
        String sendingString = getString(R.string.sending);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sendingString);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(okString, null);
        alert.setCancelable(false);

        // Needed so that onCreateOptionsMenu runs and the send item appears.
        setHasOptionsMenu(true);

        isVisible = true;
        // Clears any result left by an earlier screen, so onResume doesn't close this one straight
        // away.
        isCreated = "";

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_announcement, menu);
        // The shared announcement menu is reused, with the "new" entry removed from this screen.
        menu.removeItem(R.id.menu_ann_new);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_ann_send) {
            // Hide keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            createAnn();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The title is trimmed but the detail is not, so a detail of only spaces counts as content.
     * For example, title "" with detail "x" shows ann_error_empty_title. Title "Hi" with detail ""
     * shows ann_error_empty_both, the same message as when both are empty.
     */
    private void createAnn() {
        String title = mAnnTitle.getText().toString().trim();
        String detail = mAnnDetail.getText().toString();

        if (title.length() <= 0 && detail.length() <= 0) {
            String message = getString(R.string.ann_error_empty_both);
            showAlert(message);
        } else if (title.length() > 0) {
            if (detail.length() > 0) {
                HashMap<String, Object> params = getParameters();
                params.put("subject", title);
                params.put("description", detail);
                AnnouncementTask task = new AnnouncementTask(getActivity());
                task.setFragment(this);
                // The task's key is not set here, so it keeps its default of null in the task.
                if (type == null) {
                    task.executeTask("ACTION_NEW_ANN_COURSE", "annBBNewClientV2", params);
                } else {
                    task.executeTask("ACTION_NEW_ANN_DASH", "annBBNewClientV2", params);
                }
            } else {
                String message = getString(R.string.ann_error_empty_both);
                showAlert(message);
            }
        } else {
            String message = getString(R.string.ann_error_empty_title);
            showAlert(message);
        }
    }

    /**
     * Reuses the static builder; each show() creates a new dialog from it with the latest message.
     */
    public void showAlert(String message) {
        alert.setMessage(message);
        alert.show();
    }

    /**
     * Builds the base request map from the app's private preferences file, which is named after
     * the package. Missing preferences go in as null values, and course fields are added only when
     * a course came in the arguments.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("lang", "lang");
        params.put("roleId", preferences.getString("profile", null));
        params.put("userToken", preferences.getString("userToken", null));
        params.put("userNC", preferences.getString("userNC", null));
        params.put("userData", preferences.getString("userData", null));
        params.put("userId", preferences.getString("userId", null));

        if (courseSelected != null) {
            // Any letter case of "MOOCOM" in the course type maps to source "MOOCOM", so "moocom"
            // gives "MOOCOM". Every other type, including "", maps to "MOODLE".
            if(courseSelected.getTypeId().equalsIgnoreCase("MOOCOM"))
                params.put("source","MOOCOM");
            else
                params.put("source","MOODLE");
            params.put("courseData", courseSelected.getCourseData());
            params.put("courseId", courseSelected.getCourseId());
            params.put("courseName", courseSelected.getCourseName());
        }

        return params;
    }

    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;
        // Completes a create whose reply arrived while the screen was paused. "COURSE" pops the
        // whole back stack, and "DASH" returns result code 200 to the caller and closes the
        // activity, the same close the task performs directly when the screen is visible.
        if (isCreated.equals("COURSE")) {
            isCreated = "";
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (isCreated.equals("DASH")) {
            Intent intent = new Intent();
            getActivity().setResult(200, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the task that a reply arriving now must be put off through isCreated.
        isVisible = false;
    }
}
