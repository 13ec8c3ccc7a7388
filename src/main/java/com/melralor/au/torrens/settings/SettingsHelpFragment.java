/*
 * Builds the help screen. onCreateView sets the title and the static activity field, fills mItems
 * through loadItems, and shows the result through SettingHelpAdapter in the settings_help_list
 * ListView. loadItems clears and refills the same mItems list with one entry per feature, each
 * taking its name and description from string resources and its icon from a drawable resource id.
 * It then sorts the entries by name. onDestroy clears the static activity field only if it still
 * refers to this fragment's activity.
 */
package com.melralor.au.torrens.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.settings.model.SettingsHelpVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This screen lists a help entry for each module, sorted by name.
 */
public class SettingsHelpFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "SETTINGS HELP";
    /**
     * The field is static, so it is shared by every instance of this fragment.
     */
    public static SettingsActivity activity;
    /**
     * Created eagerly so that loadItems can call clear on it the first time it runs.
     */
    private List<SettingsHelpVO> mItems = new ArrayList<>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_help_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        activity = ((SettingsActivity) getActivity());
        activity.setTitle(getString(R.string.settings_help_title));


        // loadItems returns mItems itself, so this assignment keeps the same list object. The
        // adapter then displays that list directly.
        mItems = loadItems();
        SettingHelpAdapter settingAdapter = new SettingHelpAdapter(getActivity(), mItems);

        ListView listView = (ListView) view.findViewById(R.id.settings_help_list);
        listView.setAdapter(settingAdapter);

        return view;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is set before super.onCreate so the value is ready when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onDestroy() {
        // The identity check leaves a reference set by a later instance of this fragment
        // untouched.
        if (activity == getActivity()) {
            activity = null;
        }
        super.onDestroy();
    }



    private List<SettingsHelpVO> loadItems(){
        // Clearing first means that when onCreateView runs again on the same fragment instance,
        // the list is rebuilt rather than appended to. Without it, every entry would appear twice
        // after the second view creation.
        mItems.clear();

        // Each entry takes a display name, an int drawable id that SettingHelpAdapter passes to
        // setImageResource, and a description. The order in which entries are added does not
        // matter, because the sort below decides the final order.
        SettingsHelpVO subject = new SettingsHelpVO();
        subject.setName(getString(R.string.settings_help_subject));
        subject.setIconName(R.drawable.subjects);
        subject.setDesc(getString(R.string.settings_help_subject_desc));
        mItems.add(subject);

        SettingsHelpVO timetable = new SettingsHelpVO();
        timetable.setName(getString(R.string.settings_help_timetable));
        timetable.setIconName(R.drawable.schedule);
        timetable.setDesc(getString(R.string.settings_help_timetable_desc));
        mItems.add(timetable);

        SettingsHelpVO classmate = new SettingsHelpVO();
        classmate.setName(getString(R.string.settings_help_classmate));
        classmate.setIconName(R.drawable.classmates);
        classmate.setDesc(getString(R.string.settings_help_classmate_desc));
        mItems.add(classmate);

        SettingsHelpVO marks = new SettingsHelpVO();
        marks.setName(getString(R.string.settings_help_marks));
        marks.setIconName(R.drawable.marks);
        marks.setDesc(getString(R.string.settings_help_marks_desc));
        mItems.add(marks);

        SettingsHelpVO blackboard = new SettingsHelpVO();
        blackboard.setName(getString(R.string.settings_help_blackboard));
        blackboard.setIconName(R.drawable.blackboard);
        blackboard.setDesc(getString(R.string.settings_help_blackboard_desc));
        mItems.add(blackboard);

        SettingsHelpVO message = new SettingsHelpVO();
        message.setName(getString(R.string.settings_help_message));
        message.setIconName(R.drawable.messages);
        message.setDesc(getString(R.string.settings_help_message_desc));
        mItems.add(message);

        SettingsHelpVO announcement = new SettingsHelpVO();
        announcement.setName(getString(R.string.settings_help_announcement));
        announcement.setDesc(getString(R.string.settings_help_announcement_desc));
        announcement.setIconName(R.drawable.announcement);
        mItems.add(announcement);

        SettingsHelpVO email = new SettingsHelpVO();
        email.setName(getString(R.string.settings_help_email));
        email.setDesc(getString(R.string.settings_help_email_desc));
        email.setIconName(R.drawable.email);
        mItems.add(email);

        SettingsHelpVO notification = new SettingsHelpVO();
        notification.setName(getString(R.string.settings_help_notification));
        notification.setDesc(getString(R.string.settings_help_notification_desc));
        notification.setIconName(R.drawable.notification);
        mItems.add(notification);

        SettingsHelpVO contactus = new SettingsHelpVO();
        contactus.setName(getString(R.string.settings_help_contactus));
        contactus.setDesc(getString(R.string.settings_help_contactus_desc));
        contactus.setIconName(R.drawable.contact_us);
        mItems.add(contactus);

        SettingsHelpVO grades = new SettingsHelpVO();
        grades.setName(getString(R.string.settings_help_grades));
        grades.setDesc(getString(R.string.settings_help_grades_desc));
        grades.setIconName(R.drawable.grades);
        mItems.add(grades);

        SettingsHelpVO studenthub = new SettingsHelpVO();
        studenthub.setName(getString(R.string.settings_help_studenthub));
        studenthub.setDesc(getString(R.string.settings_help_studenthub_desc));
        studenthub.setIconName(R.drawable.students_hub);
        mItems.add(studenthub);

        SettingsHelpVO library = new SettingsHelpVO();
        library.setName(getString(R.string.settings_help_lib_));
        library.setDesc(getString(R.string.settings_help_lib_desc));
        library.setIconName(R.drawable.library);
        mItems.add(library);

        SettingsHelpVO profile = new SettingsHelpVO();
        profile.setName(getString(R.string.settings_help_profile));
        profile.setDesc(getString(R.string.settings_help_profile_desc));
        profile.setIconName(R.drawable.profile);
        mItems.add(profile);

        SettingsHelpVO setting = new SettingsHelpVO();
        setting.setName(getString(R.string.settings_help_setting));
        setting.setDesc(getString(R.string.settings_help_setting_desc));
        setting.setIconName(R.drawable.settings);
        mItems.add(setting);

        SettingsHelpVO campusmap = new SettingsHelpVO();
        campusmap.setName(getString(R.string.settings_help_campusmap));
        campusmap.setDesc(getString(R.string.settings_help_campusmap_desc));
        campusmap.setIconName(R.drawable.campus_map_black);
        mItems.add(campusmap);

        SettingsHelpVO subjectselection = new SettingsHelpVO();
        subjectselection.setName(getString(R.string.settings_help_subjectselection));
        subjectselection.setDesc(getString(R.string.settings_help_subjectselection_desc));
        subjectselection.setIconName(R.drawable.subject_selection_black);
        mItems.add(subjectselection);

        SettingsHelpVO booking = new SettingsHelpVO();
        booking.setName(getString(R.string.settings_help_booking));
        booking.setDesc(getString(R.string.settings_help_booking_desc));
        booking.setIconName(R.drawable.booking_help);
        mItems.add(booking);





        // String.compareTo orders by UTF-16 code units, so the sort is case-sensitive and
        // uppercase letters come before lowercase ones; for example, "Zebra" sorts before "apple".
        // The names come from string resources, so the displayed order can differ between
        // languages. A null name would make this comparison throw NullPointerException.
        Collections.sort(mItems, (o1, o2) -> o1.getName().compareTo(o2.getName()));

        // The returned list is the mItems field itself, already sorted, not a copy.
        return mItems;
    }



}
