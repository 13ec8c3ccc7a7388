/*
 * Shows the cached grades for a key and then starts a background fetch to refresh them.
 * onCreateView reads the key from the arguments, groups the model's cached list and binds it
 * through the adapter, then runs HistoricalAcademicTask. Pull-to-refresh runs the task again with
 * force set. The widgets, key, activity and isVisible are public static so that a task can reach
 * the live screen when its response arrives. The task updates that screen only when its key
 * matches and isVisible is true; onCreateView and onResume set isVisible, and onPause clears it.
 */
package com.melralor.au.torrens.historicalacademic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.GroupedListCreator;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.appcore.utils.TypefaceSpanCustom;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.historicalacademic.model.HistoricalAcademiVO;
import com.melralor.au.torrens.historicalacademic.model.HistoricalAcademicConstants;
import com.melralor.au.torrens.historicalacademic.model.HistoricalAcademicModel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalAcademicFragment extends FragmentMelralor  implements SwipeRefreshLayout.OnRefreshListener{

    //Widgets
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The task clears and refills this adapter in place when fresh results arrive.
     */
    public static HistoricalAcademicAdapter mAdapter;
    public static  TextView mEmptyList;
    private TextView mLegendOne;
    private TextView mLegendTwo;

    //Data
    public static String key;
    private static final String SCREEN_NAME = "GRADES LIST";
    public static HistoricalAcademiActivity activity;
    /**
     * True from view creation or resume until pause; this gates every UI update the task makes.
     */
    public static boolean isVisible;
    private CourseVO courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.historica_academic_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName =SCREEN_NAME;
        activity = (HistoricalAcademiActivity) getActivity();
        Bundle mBundle = this.getArguments();
        // The key is overwritten only when the content map holds "com.melralor.key"; otherwise the
        // static key keeps its earlier value.
        if(mBundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) mBundle.getSerializable("com.melralor.content");
            if(content.containsKey("com.melralor.key")) {
                key = (String) content.get("com.melralor.key");
            }
        }
        activity.setTitleWithoutMenu(getString(R.string.historiac_academic_list_title_text_view));
        mSwipeRefreshLayout=  StyleMelralor.createSwipeRefresh(rootView, R.id.historical_academic_container, this);
        mEmptyList = (TextView) rootView.findViewById(R.id.historical_academic_empty_list_textview);
        justify(mEmptyList);
        // Converts the model's cached flat list for this key into the grouped form the adapter
        // renders, using the grouping named by METHOD_TO_GROUP, so cached data shows before any
        // network call.
        List<?> groupedList = GroupedListCreator.getGroupedList(HistoricalAcademicModel.getInstance().getGradesList(key), HistoricalAcademicConstants.METHOD_TO_GROUP);
        mAdapter = new HistoricalAcademicAdapter(getActivity(), (List<HistoricalAcademiVO>)groupedList);
        ListView listView = (ListView)rootView.findViewById(R.id.historical_academic_list_listview);
        listView.setAdapter(mAdapter);


        setHasOptionsMenu(true);
        isVisible = true;
        // Without force, the task calls the server only when the cached data is due for a refresh.
        // If a refresh is already flagged as running, it just shows the spinner.
        executeTask(false);
        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items already in the menu before inflating this screen's menu, so the entries are
        // not duplicated.
        menu.clear();
        inflater.inflate(R.menu.menu_historical_academic, menu);
        // Only the guide item is restyled: its whole title is underlined, shrunk to 80% and set in
        // a custom white typeface.
        for (int i=0;i<menu.size();i++){
            final MenuItem item = menu.getItem(i);
            int id = item.getItemId();
            if (id == R.id.menu_guide_more){
                SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
                int end = s.length();
                s.setSpan(new UnderlineSpan(), 0, end, 0);
                s.setSpan(new RelativeSizeSpan(0.8f), 0, end, 0);
                s.setSpan(new TypefaceSpanCustom(getContext(), "Montserrat-Medium.ttf",getResources().getColor(R.color.white)),0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                item.setTitle(s);
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_guide_more) {
            loadWebsite("grades");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Forcing skips the staleness check, but a refresh already flagged as running still only
        // shows the spinner.
        executeTask(true);
    }

    /**
     * Reads userId from the app-private preferences named after the package; a missing id is sent
     * as "".
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String,Object> params = new HashMap<String,Object>();
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);
        String userId = prefs.getString("userId","");
        params.put("userId", userId);
        return params;
    }
    private void executeTask(boolean force) {
        HistoricalAcademicTask task = new HistoricalAcademicTask(getActivity());
        task.setForceRefresh(force);
        task.setKey(key);
        // The action string selects the task's branch, and the second argument names the server
        // operation to call.
        task.executeTask("ACTION_GET_HISTORICAL_ACADEMIC", "gradesGetAcademicRecordsClient", getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the last-update label and the empty-list state from the model, since a task may
        // have changed the data while the screen was paused.
        updateLastUpdateWithOutMenu(HistoricalAcademicModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, HistoricalAcademicModel.getInstance().getGradesList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
    /**
     * Looks up the address under value in the JSON string stored as "urls". If that string is
     * missing (parsing "" throws) or the key is absent, the catch uses a fixed fallback address.
     * It then opens MelralorWebView with the address, a title and a screen name.
     */
    void loadWebsite(String value) {
        String url;
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);
        try {
            JSONObject urls = new JSONObject(prefs.getString("urls",""));
            url = urls.getString(value);
        }catch (JSONException e) {
            e.printStackTrace();
            url = "https://www.university.example/";
        }
        Intent fromCalendar = new Intent(getActivity(), MelralorWebView.class);
        fromCalendar.putExtra("melralor.KEY_URL", url);
        fromCalendar.putExtra("melralor.KEY_TITLE", getString(R.string.historical_academic_guide_grades));
        fromCalendar.putExtra("melralor.KEY_SCREEN_NAME", "Guide  to Grades");
        startActivity(fromCalendar);
    }
}
