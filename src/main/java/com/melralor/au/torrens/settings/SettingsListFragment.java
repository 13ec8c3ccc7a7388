/*
 * Builds a fixed settings list in which each row's key decides what a tap does. Header rows have a
 * null key and do nothing. Help, about, terms and performance replace the main container with a
 * detail fragment on the back stack. Notifications start a SettingsTask fetch, and logout asks for
 * confirmation first. notificationSettings shows the categories it is given as checkboxes, and
 * Save sends them through another SettingsTask run with the user values from the app's private
 * preferences.
 */
package com.melralor.au.torrens.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.office365.oauth.AuthenticationManager;
import com.melralor.au.torrens.settings.model.SettingsNotificationVO;
import com.melralor.au.torrens.settings.model.SettingsVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The settings list: help, about, terms, performance, notification preferences and logout.
 * Logout ends the session and answers 100 to the screen that opened settings.
 */
public class SettingsListFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "SETTINGS";
    private static final String NOTIF_GET_USER_PREFERENCE = "notifGetUserPreference";
    /**
     * Row keys; open switches on these strings, so each must stay distinct.
     */
    private static final String HELP = "help", ABOUT = "about", TERMS = "terms", PERFORMANCE = "performance",
            NOTIFICATIONS = "notifications", LOGOUT = "logout";
    /**
     * Public so the screen that started settings can compare its result code with it.
     */
    public static final int RESULT_LOGOUT = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is in place for anything the base onCreate
        // does.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_list_view_normal_p_style1, container, false);
        ((SettingsActivity) getActivity()).setTitle(getString(R.string.settings_title));
        // The order added is the display order: headers sit at positions 0 and 6, help at 1 and
        // logout at 7.
        final List<SettingsVO> settings = new ArrayList<>();
        settings.add(setting(null, R.string.settings_header_app));
        settings.add(setting(HELP, R.string.settings_help_title));
        settings.add(setting(ABOUT, R.string.settings_aboutus_title_text_view));
        settings.add(setting(TERMS, R.string.settings_privacy));
        settings.add(setting(PERFORMANCE, R.string.settings_performance_title_text_view));
        settings.add(setting(NOTIFICATIONS, R.string.settings_notifications));
        settings.add(setting(null, R.string.settings_header_account));
        settings.add(setting(LOGOUT, R.string.settings_logout));
        ListView list = view.findViewById(R.id.settings_list);
        list.setAdapter(new SettingsAdapter(getActivity(), settings));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Relies on list positions matching this list's order; tapping position 6 gives a
                // null key.
                open(settings.get(position).getKey());
            }
        });
        return view;
    }

    private SettingsVO setting(String key, int name) {
        SettingsVO setting = new SettingsVO();
        setting.setKey(key);
        setting.setName(getString(name));
        // A null key is what marks a row as a section header.
        setting.setHeader(key == null);
        return setting;
    }

    private void open(String key) {
        // Returns for header rows before the switch, which would throw a NullPointerException on a
        // null string.
        if (key == null) return;
        switch (key) {
            case HELP:
                show(new SettingsHelpFragment());
                break;
            case ABOUT:
                show(new SettingsAboutUsFragment());
                break;
            case TERMS:
                show(new SettingsTermsFragment());
                break;
            case PERFORMANCE:
                show(new SettingPerformanceFragment());
                break;
            case NOTIFICATIONS:
                // Opens no dialog here; it only starts the fetch with the user's parameters.
                runTask(SettingsConstants.ACTION_GET_NOTIFICATION_PREFERENCES, NOTIF_GET_USER_PREFERENCE, userParams());
                break;
            case LOGOUT:
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.settings_logout_alert)
                        .setPositiveButton(R.string.btn_yes, (dialog, which) -> logout())
                        .setNegativeButton(R.string.btn_no, null)
                        .show();
                break;
        }
    }

    private void show(Fragment fragment) {
        // Replace plus addToBackStack lets Back pop to this list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows the categories the backend sent as checkboxes; Save sends the choice.
     */
    public void notificationSettings(final List<SettingsNotificationVO> categories) {
        // Two parallel arrays in the same order as categories, which is what setMultiChoiceItems
        // takes.
        String[] names = new String[categories.size()];
        final boolean[] checked = new boolean[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            names[i] = categories.get(i).getNotificationCategory();
            checked[i] = categories.get(i).isChecked();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_notifications)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> categories.get(which).setIsChecked(isChecked))
                .setPositiveButton(R.string.settings_save, (dialog, which) -> {
                    JSONArray preferences = new JSONArray();
                    try {
                        for (SettingsNotificationVO category : categories) {
                            preferences.put(new JSONObject().put("id", category.getNotificationId())
                                    .put("checked", category.isChecked() ? "1" : "0"));
                        }
                    } catch (JSONException e) {
                        // If building any entry fails, nothing is sent.
                        return;
                    }
                    HashMap<String, Object> params = userParams();
                    // The JSONArray object itself goes into the params, not its text.
                    params.put("preferences", preferences);
                    runTask(SettingsConstants.ACTION_SAVE_NOTIFICATION_PREFERENCES, SettingsConstants.NOTIF_SAVE_USER_PREFERENCE, params);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void runTask(String action, String mashup, HashMap<String, Object> params) {
        // A new progress dialog for each task; it is configured here and handed to SettingsTask.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        SettingsTask task = new SettingsTask(getActivity(), progressDialog);
        // The fragment is set on the task before executeTask is called.
        task.setFragment(this);
        task.executeTask(action, mashup, params);
    }

    private HashMap<String, Object> userParams() {
        // The same private preferences file, named after the package, that logout clears.
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        // Missing values become empty strings, never null.
        params.put("userId", user.getString("userId", ""));
        params.put("userNC", user.getString("userNC", ""));
        // roleId is taken from the stored "profile" value.
        params.put("roleId", user.getString("profile", ""));
        return params;
    }

    private void logout() {
        Activity activity = getActivity();
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .clear().putBoolean("login", false).commit();
        AuthenticationManager.getInstance().disconnect();
        // The result is set before finish so it reaches the screen that opened settings.
        activity.setResult(RESULT_LOGOUT);
        activity.finish();
    }
}
