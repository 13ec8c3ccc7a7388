/*
 * Shows the contact list for one provider key as an expandable list. onCreateView reads the key
 * from the arguments and builds the adapter from whatever ContactUsModel currently holds for that
 * key, with every group expanded. It then starts a ContactUsTask to load data, and
 * swipe-to-refresh starts another with forced refresh. The activity, adapter and views are
 * published in static fields, and isVisible is flipped on resume and pause, so other code can
 * reach the live screen. onDestroyView clears those statics only while they still belong to this
 * fragment's activity.
 */
package com.melralor.au.torrens.contactus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.contactus.model.ContactUsModel;
import com.melralor.au.torrens.contactus.model.HeaderVO;

import java.util.HashMap;
import java.util.List;

public class ContactUsListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private final static String SCREEN_NAME = "CONTACT LIST";

    public static ContactUsActivity mActivity;

    public static ActionBar mActionBar;

    /**
     * Static, so it outlives a single fragment. When no arguments are passed, the value from an
     * earlier instance is used. It must be non-null before the contains checks run.
     */
    public static String key;

    // Adapter to show Contact lists
    public static ContactUsExpandableAdapter mAdapter;

    // Expandable listView initialization
    public static ExpandableListView expandableListView;

    // Activity initialization
    public static ContactUsActivity activity;

    // Visibility of contact view
    public static boolean isVisible = false;



    public static TextView mEmptyList;

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    ImageView imageView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // initalization of imageView
        imageView = (ImageView) view.findViewById(R.id.contact_logo);

        // getting Bundle instance
        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString("com.melralor.key");
        }

        // Setting of image
        if (key.contains("TUA")) {
            imageView.setImageResource(R.drawable.torrens_contact_logo);


        } else {
            imageView.setImageResource(R.drawable.think_contact_logo);

        }

        mActivity = (ContactUsActivity) getActivity();
        mActivity.setTitle(getString(R.string.contact_list_title));
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.contact_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.schedule_empty);
        justify(mEmptyList);

        // Sets the list in the mainView
        List<HeaderVO> headerList = ContactUsModel.getInstance().getExpandablecontactList(key);
        mAdapter = new ContactUsExpandableAdapter(headerList, getActivity());
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, headerList.size());

        // Initialize the expandablelistview
        expandableListView = (ExpandableListView) view.findViewById(R.id.contact_list);
        expandableListView.setAdapter(mAdapter);
        expandableListView.setTextFilterEnabled(false);
        // expand all Groups
        for (int i = 0; i < mAdapter.getGroupCount(); i++)
            expandableListView.expandGroup(i);

        // collapseGroup returns true only if the group was expanded. Tapping an open group
        // therefore collapses it and consumes the click. Tapping a closed group returns false, and
        // the default handling expands it.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override     public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                return expandableListView.collapseGroup(groupPosition);
            }
        });
        int width;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        // Places the group indicator in the rightmost 50dp. For example, a 1080px-wide screen at
        // density 3 gives a margin of 150, so the bounds are 930 to 1080.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        // setIndicatorBoundsRelative exists only from API 18 (JELLY_BEAN_MR2), so older devices
        // use the absolute variant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expandableListView.setIndicatorBounds(width - margin, width);

        } else {
            expandableListView.setIndicatorBoundsRelative(width - margin, width);

        }

        isVisible = true;

        //Execute Data Loading Task
        executeTask(false);
        return view;
    }

    @Override
    public void onRefresh() {
        //Execute Data Loading Task to update Contact List
        executeTask(true);
    }

    //*
    // Return Execute Data Loading Task's parameters
    // * *//
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Reads preferences from a private file named after the app's package.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Setting the providerId according to the key
        if (key.contains("TUA")) {
            params.put("providerId", "TUA");
        } else {
            params.put("providerId", "THINK");

        }
        // userId defaults to "public", and any case variant of "public" counts as not signed in.
        // Only a different stored id, such as "u42", is added to the parameters.
        if (!sharedPreferences.getString("userId", "public")
                .equalsIgnoreCase("public")) {
            params.put("userId", sharedPreferences.getString("userId", ""));
        }
        return params;
    }

    /**
     * Execute Data Loading Task
     *
     * @param isPull set true while doing swipe-to-refresh
     */
    private void executeTask(boolean isPull) {
        // isPull is passed as the task's force-refresh flag, so swipe-to-refresh passes true and
        // the initial load passes false. The same key and parameters are used both times.
        ContactUsTask task = new ContactUsTask(getActivity());
        task.setForceRefresh(isPull);
        task.setKey(key);
        task.executeTask(null, "contactUsGetListClient", getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the last-update display and the empty-list state from the model's current data
        // for this key each time the screen returns.
        FragmentMelralor.updateLastUpdate(ContactUsModel.getInstance().getLastUpdate(key), mActivity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, ContactUsModel.getInstance().getExpandableSizeList(key));
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drop the shared references to this activity and its views unless a newer one replaced them.
        if (mActivity == getActivity()) {
            mActivity = null;
            mActionBar = null;
            mAdapter = null;
            expandableListView = null;
            mEmptyList = null;
            mSwipeRefreshLayout = null;
        }
        if (activity == getActivity()) {
            activity = null;
        }
    }
}
