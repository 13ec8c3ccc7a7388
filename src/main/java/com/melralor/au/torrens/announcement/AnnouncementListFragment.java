/*
 * Lists announcements in two modes set by the type argument. DASH fetches the user's list with the
 * base parameters, COURSE fetches one course's list with the course parameters, and any other type
 * sends no request. The view starts from what AnnouncementModel holds for key; a swipe, a matching
 * activity result and the forceToRefresh flag then repeat the fetch, forced and in the same mode.
 * AnnouncementDetailFragment sets that flag when an announcement of status U closes. Taps push
 * AnnouncementDetailFragment, and the static views, key and flags tie the static helpers to the
 * latest instance.
 */
package com.melralor.au.torrens.announcement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.announcement.model.AnnouncementModel;
import com.melralor.au.torrens.announcement.model.AnnouncementVO;
import com.melralor.au.torrens.course.CourseActivity;
import com.melralor.au.torrens.course.CourseConstants;
import com.melralor.au.torrens.course.model.CourseVO;

import java.util.HashMap;
import java.util.List;

public class AnnouncementListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "ANNOUNCEMENT LIST";

    /**
     * Set only in onCreateView; updateLastUpdate does nothing before then.
     */
    private static AnnouncementActivity activity;

    private static TextView mEmptyList;

    public static AnnouncementAdapter mAdapter;

    /**
     * Cleared in onCreateView; when it is true at onResume, the rows are reloaded from the model
     * for key and it is cleared again.
     */
    public static boolean updateAdapter;

    private List<AnnouncementVO> mItems;

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * AnnouncementDetailFragment sets it; onResume clears it and turns it into one forced fetch in
     * the current mode.
     */
    public static boolean forceToRefresh;

    public static boolean isVisible;

    /**
     * DASH or COURSE picks the request in executeTask, onRefresh, onActivityResult and onResume; a
     * null or any other value makes each of these send nothing.
     */
    private AnnouncementConstants.TYPE type;

    /**
     * Filled only when the arguments contain a course entry; otherwise it stays null and COURSE
     * requests go out without courseIdBB.
     */
    private CourseVO courseSelected;

    /**
     * Read from the arguments under com.melralor.key; it picks the model's list, is given to each
     * task and is passed on to the detail screen. Being static, it keeps the latest value read.
     */
    public static String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstancesState) {
        View rootView = inflater.inflate(R.layout.ann_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(Color.WHITE);
        screenName = SCREEN_NAME;
        Bundle bundle = getArguments();
        if(bundle != null){
            key = bundle.getString("com.melralor.key");
            type = (AnnouncementConstants.TYPE) bundle.get("com.melralor.type");
            if(bundle.containsKey("course")){
                courseSelected = (CourseVO) getArguments().get("course");
            }
        }
        activity = (AnnouncementActivity) getActivity();
        activity.setTitle(activity.getResources().getString(R.string.announcement_list_title));

        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.announcement_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Moves the spinner's end position down by 24dp in pixels, e.g. 48 px at density 2.0.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        mEmptyList = (TextView)rootView.findViewById(R.id.ann_list_empty);

        // Cached rows show at once, before the fetch below returns.
        mItems = AnnouncementModel.getInstance().getAnnList(key);
        mAdapter = new AnnouncementAdapter(getActivity(), mItems);
        setVisibilityEmptyList(mItems.size());
        final ListView listView = (ListView)rootView.findViewById(R.id.ann_list);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(this);

        AnnouncementListFragment.isVisible = true;
        updateAdapter = false;

        // courseSelected is passed in both modes, but only the COURSE branch of executeTask reads
        // it.
        executeTask(false, courseSelected);

        setHasOptionsMenu(true);

        return rootView;
    }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // position indexes mItems, the list handed to the adapter at creation.
        AnnouncementVO announcementVO = mItems.get(position);


        Bundle bundle = new Bundle();
        bundle.putSerializable("announcement", announcementVO);
        bundle.putSerializable("com.melralor.key", key);

        //Create new fragment and transaction
        AnnouncementDetailFragment newFragment = new AnnouncementDetailFragment();
        newFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, newFragment);
        fragmentTransaction.addToBackStack("DETAIL");

        // Commit the transaction
        fragmentTransaction.commit();
        // Runs the commit immediately, so the detail fragment is in place when the handler
        // returns; Back returns here through the DETAIL entry.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Inflates the announcement menu and then removes its new and send items, so neither appears
     * in this fragment's menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_announcement, menu);
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        prefs.getString("roleId", null);

        menu.removeItem(R.id.menu_ann_new);
        menu.removeItem(R.id.menu_ann_send);
    }

    /**
     * For the new item, DASH starts CourseActivity for a result and COURSE pushes
     * AnnouncementNewFragment. Every path ends by returning the superclass's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == R.id.menu_ann_new) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if(AnnouncementConstants.TYPE.DASH.equals(type)){
                Intent nextScreen = new Intent(getActivity(), CourseActivity.class);
                // The inner map holds type NEW and the key and travels inside the outer map under
                // com.melralor.content; the outer map adds NO_DASH, the key and the calling
                // activity's class.
                HashMap<String, Object> contentCourse = new HashMap<String, Object>();
                contentCourse.put("com.melralor.type", AnnouncementConstants.TYPE.NEW);
                contentCourse.put("com.melralor.key", key);

                HashMap<String, Object> content = new HashMap<String, Object>();
                content.put("com.melralor.type", CourseConstants.TYPE.NO_DASH);
                content.put("com.melralor.key", key);
                content.put("class", getActivity().getClass());
                content.put("com.melralor.content", contentCourse);

                nextScreen.putExtra("com.melralor.content", content);

                // Request code 200: onActivityResult reloads only if the result code is also 200.
                startActivityForResult(nextScreen, 200);

            }else{
                if(AnnouncementConstants.TYPE.COURSE.equals(type)) {
                    AnnouncementNewFragment newFragment = new AnnouncementNewFragment();
                    Bundle bundle = new Bundle();
                    // The course is forwarded only when one came in this fragment's arguments.
                    if(courseSelected != null) {
                        bundle.putSerializable("course", courseSelected);
                    }
                    newFragment.setArguments(bundle);

                    fragmentTransaction.replace(R.id.main_container, newFragment);
                    // Added to the back stack without a name, so Back returns to this list.
                    fragmentTransaction.addToBackStack(null);

                    // Commit the transaction
                    fragmentTransaction.commit();
                    fragmentManager.executePendingTransactions();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * DASH fetches without a course, COURSE reuses courseSelected, and other types send nothing.
     */
    @Override
    public void onRefresh() {
        if(AnnouncementConstants.TYPE.DASH.equals(type)){
            executeTask(true, null);
        }else{
            if(AnnouncementConstants.TYPE.COURSE.equals(type)) {
                executeTask(true, courseSelected);
            }
        }
    }

    /**
     * Base request body, read from the app's private preferences: user ids, the role taken from
     * the profile entry, the token, the user data, numMax defaulting to "40" and a fixed lang
     * value.
     */
    private HashMap<String, Object> getParameters(){
        HashMap<String, Object> props = new HashMap<String, Object>();

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String userId = prefs.getString("userIdBB", null);
        props.put("userIdBB", userId);
        props.put("userNC", prefs.getString("userNC", null));
        props.put("roleId", prefs.getString("profile", null));
        // "NOMOODLE" is sent when no userToken preference is stored.
        props.put("userToken", prefs.getString("userToken", "NOMOODLE"));
        // userData is stored as a string and goes through JsonParser.createJSONObject before it
        // enters the map.
        props.put("userData", JsonParser.createJSONObject(prefs.getString("userData", null)));
        props.put("numMax", prefs.getString("numMaxList", "40"));
        props.put("lang", "lang");

        return props;
    }

    /**
     * Starts from the base map and overwrites keys: roleId now comes from the roleId preference
     * instead of profile, and lang from the lang preference. With no lang preference, the base
     * value "lang" becomes "".
     */
    private HashMap<String, Object> getParameters(CourseVO course){
        HashMap<String, Object> props = getParameters();

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        props.put("roleId", prefs.getString("roleId", null));
        props.put("numMax", prefs.getString("numMaxList", "40"));
        // courseIdBB is added only for a non-null course, taken from its subject code.
        if(course != null) {
            props.put("courseIdBB", course.getSubjectCodeBB());
        }
        props.put("lang", prefs.getString("lang", ""));

        return props;
    }

    /**
     * Both modes send ACTION_GET_ANN_LIST but to different services; a new task gets this
     * fragment, the key and the force flag before it runs.
     */
    private void executeTask(boolean forceRefresh, CourseVO course){
        AnnouncementTask task = new AnnouncementTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.setKey(key);
        if(AnnouncementConstants.TYPE.DASH.equals(type)){
            task.executeTask("ACTION_GET_ANN_LIST", "annGetListByUserClient", getParameters());
        }else {
            if(AnnouncementConstants.TYPE.COURSE.equals(type)) {
                task.executeTask("ACTION_GET_ANN_LIST", "annGetListBothSourcesForCourseClient", getParameters(course));
            }
        }
    }

    @Override
    public void onActivityResult(int req, int resp, Intent data) {
        super.onActivityResult(req, resp, data);
        AnnouncementListFragment.isVisible = true;
        // Reloads only when the result code equals the request code, e.g. request 200 with result
        // 200; any other result only marks the list visible.
        if(req == resp) {
            if (AnnouncementConstants.TYPE.DASH.equals(type)) {
                executeTask(true, null);
            } else {
                if (AnnouncementConstants.TYPE.COURSE.equals(type)) {
                    executeTask(true, courseSelected);
                }
            }
        }
    }

    /**
     * Runs on every return to the screen: refreshes the last-update stamp, consumes forceToRefresh
     * and updateAdapter, then marks the list visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        AnnouncementListFragment.updateLastUpdate(getActivity());

        if (forceToRefresh) {
            forceToRefresh = false;
            if(AnnouncementConstants.TYPE.DASH.equals(type)){
                executeTask(true, null);
            }else{
                if(AnnouncementConstants.TYPE.COURSE.equals(type)) {
                    executeTask(true, courseSelected);
                }
            }
        }

        if (updateAdapter){
            AnnouncementListFragment.setVisibilityEmptyList(AnnouncementModel.getInstance().getAnnList(key));
            updateAdapter = false;
        }

        AnnouncementListFragment.isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        AnnouncementListFragment.isVisible = false;
    }

    /**
     * The context argument is unused; until onCreateView stores the activity this does nothing,
     * and afterwards the stamp comes from the model's last update for key.
     */
    public static void updateLastUpdate(Context context){
        if (activity != null) {
            FragmentMelralor.updateLastUpdate(AnnouncementModel.getInstance().getLastUpdate(key), AnnouncementListFragment.activity);
        }
    }

    /**
     * Shows the empty label and hides it only for a size above zero; mEmptyList must already be
     * set by onCreateView.
     */
    public static void setVisibilityEmptyList(int size){
        mEmptyList.setVisibility(View.VISIBLE);
        if(size > 0){
            mEmptyList.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the label like the int overload and, for a non-empty list, replaces the adapter's
     * rows with items in order; an empty list changes only the label.
     */
    public static void setVisibilityEmptyList(List<AnnouncementVO> items){
        mEmptyList.setVisibility(View.VISIBLE);
        if(items.size() > 0){
            mEmptyList.setVisibility(View.GONE);
            mAdapter.clear();
            for(AnnouncementVO a: items){
                mAdapter.add(a);
            }
        }
    }

}
