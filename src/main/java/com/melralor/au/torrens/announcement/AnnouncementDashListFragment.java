/*
 * Shows the dashboard's announcement list. The ListView is first filled from the list
 * AnnouncementModel already holds for key, then AnnouncementTask is asked for a fresh list and is
 * handed this fragment, the key and a force flag. A tap pushes AnnouncementDashDetailFragment onto
 * the back stack. A swipe, any activity result and the forceToRefresh flag each start a forced
 * fetch. The empty label, adapter, swipe layout, key and flags are static, so they hold the most
 * recently created instance's views, and the static helpers need onCreateView to have run first.
 */
package com.melralor.au.torrens.announcement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.announcement.model.AnnouncementModel;
import com.melralor.au.torrens.announcement.model.AnnouncementVO;

import java.util.HashMap;
import java.util.List;

public class AnnouncementDashListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "ANNOUNCEMENT LIST";

    /**
     * Set in onCreateView; updateLastUpdate does nothing while it is still null.
     */
    private static AnnouncementActivity activity;

    private static TextView mEmptyList;

    public static AnnouncementDashAdapter mAdapter;

    /**
     * When true at onResume, the rows are reloaded from the model for key and the flag is cleared;
     * onCreateView resets it to false.
     */
    public static boolean updateAdapter;

    private List<AnnouncementVO> mItems;

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Checked and cleared in onResume, where it becomes a single forced fetch.
     */
    public static boolean forceToRefresh;

    /**
     * True from onCreateView or onResume until onPause, and readable by other classes without an
     * instance.
     */
    public static boolean isVisible;

    private AnnouncementConstants.TYPE type;

    /**
     * Read from the arguments under com.melralor.key; it picks the model's list and is passed to
     * the task and to the detail screen. Because it is static, it keeps the value from the latest
     * onCreateView that had arguments.
     */
    public static String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstancesState) {
        View rootView = inflater.inflate(R.layout.ann_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(Color.WHITE);
        screenName = SCREEN_NAME;
        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString("com.melralor.key");
            type = (AnnouncementConstants.TYPE) bundle.get("com.melralor.type");
        }
        activity = (AnnouncementActivity) getActivity();
        activity.setTitle(activity.getResources().getString(R.string.announcement_list_title));

        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.announcement_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Lowers the spinner's end position by 24dp converted to pixels, e.g. 48 px on a screen of
        // density 2.0.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        mEmptyList = (TextView)rootView.findViewById(R.id.ann_list_empty);
        justify(mEmptyList);

        // Cached rows appear at once, before the fetch started below returns.
        mItems = AnnouncementModel.getInstance().getAnnList(key);
        mAdapter = new AnnouncementDashAdapter(getActivity(), mItems);
        setVisibilityEmptyList(mItems.size());
        final ListView listView = (ListView)rootView.findViewById(R.id.ann_list);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(this);


        AnnouncementDashListFragment.isVisible = true;
        updateAdapter = false;

        // The first load runs unforced, while swipe, activity results and forceToRefresh pass
        // true.
        executeTask(false);

        setHasOptionsMenu(true);

        return rootView;
    }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // position indexes mItems, the list given to the adapter when the view was built.
        AnnouncementVO announcementVO = mItems.get(position);


        Bundle bundle = new Bundle();
        bundle.putSerializable("announcement", announcementVO);
        bundle.putSerializable("com.melralor.key", key);

        //Create new fragment and transaction
        AnnouncementDashDetailFragment newFragment = new AnnouncementDashDetailFragment();
        newFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, newFragment);
        fragmentTransaction.addToBackStack("DETAIL");

        // Commit the transaction
        fragmentTransaction.commit();
        // Runs the commit now, so the detail fragment has replaced this one before the handler
        // returns; Back comes back here through the DETAIL entry.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Request body: userIdBB from the app's private preferences (null if absent), numMax from
     * numMaxList defaulting to "40", and a fixed lang value.
     */
    private HashMap<String, Object> getParameters(){
        HashMap<String, Object> props = new HashMap<String, Object>();

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String userId = prefs.getString("userIdBB", null);
        props.put("userIdBB", userId);
        props.put("numMax", prefs.getString("numMaxList", "40"));
        props.put("lang", "lang");

        return props;
    }

    /**
     * Each call builds a new AnnouncementTask and gives it the fragment and key before
     * ACTION_GET_DASH_ANN_LIST is sent.
     */
    private void executeTask(boolean forceRefresh){
        AnnouncementTask task = new AnnouncementTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.setKey(key);
        task.executeTask("ACTION_GET_DASH_ANN_LIST", "annGetListByUserClient", getParameters());
    }

    @Override
    public void onActivityResult(int req, int resp, Intent data) {
        super.onActivityResult(req, resp, data);
        // Every result, whatever its codes, marks the list visible and forces a fetch.
        AnnouncementDashListFragment.isVisible = true;
        executeTask(true);
    }


    @Override
    public void onResume() {
        super.onResume();

        AnnouncementDashListFragment.updateLastUpdate(getActivity());

        if (forceToRefresh) {
            forceToRefresh = false;
            executeTask(true);
        }

        if (updateAdapter){
            AnnouncementDashListFragment.setVisibilityEmptyList(AnnouncementModel.getInstance().getAnnList(key));
            updateAdapter = false;
        }

        AnnouncementDashListFragment.isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        AnnouncementDashListFragment.isVisible = false;
    }

    /**
     * The context argument is ignored; the stamp comes from the model's last update for key and is
     * applied through the static activity.
     */
    public static void updateLastUpdate(Context context){
        if (activity != null) {
            FragmentMelralor.updateLastUpdate(AnnouncementModel.getInstance().getLastUpdate(key), AnnouncementDashListFragment.activity);
        }
    }

    /**
     * Shows the empty label, then hides it when size is above zero, so zero or a negative value
     * leaves it visible; mEmptyList must already be set by onCreateView.
     */
    public static void setVisibilityEmptyList(int size){
        mEmptyList.setVisibility(View.VISIBLE);
        if(size > 0){
            mEmptyList.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the label like the int overload and, for a non-empty list, replaces the adapter's
     * rows with items in order; with an empty list only the label changes.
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
