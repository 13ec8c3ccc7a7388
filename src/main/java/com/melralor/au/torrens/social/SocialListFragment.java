/*
 * Shows the social links for the key passed in the fragment arguments. Rows come first from the
 * SocialModel cache, grouped by college, and a SocialTask is then asked to refresh them on create,
 * on resume and on swipe. The adapter, swipe layout, empty label, key, visibility flag and
 * activity are static so SocialTask can update this screen when its reply arrives. Tapping an
 * entry opens the linked app if its package is installed; otherwise it opens the store URL in an
 * in-app web view.
 */
package com.melralor.au.torrens.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.GroupedListCreator;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.social.model.SocialModel;
import com.melralor.au.torrens.social.model.SocialVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SocialListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "ONECAMPUS";
    public static boolean isVisible;
    public static SocialActivity activity;
    public static SocialAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    /**
     * SocialTask compares its own key with this one to decide whether a reply belongs to the
     * screen being shown.
     */
    public static String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.social_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        this.screenName = SCREEN_NAME;

        activity = (SocialActivity) getActivity();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without arguments, the static key keeps the value set by an earlier instance.
            key = bundle.getString("com.melralor.key");
        }

        activity.setTitle(getString(R.string.social_list_title));
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.social_container, this);
        mEmptyList = (TextView) rootView.findViewById(R.id.social_list_empty);
        justify(mEmptyList);
        List<SocialVO> list = SocialModel.getInstance().getSocialList(key);
        // Items loaded from the model carry level 1. The adapter draws level 0 entries as college
        // headers.
        list = GroupedListCreator.getGroupedList(list, SocialConstants.METHOD_TO_GROUP);
        mAdapter = new SocialAdapter(getActivity(), list);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, list.size());
        ListView listView = (ListView) rootView.findViewById(R.id.social_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        isVisible = true;

        NotificationCore.markRead("scl", null, null);

        // A non-forced request. SocialTask only calls the server when a refresh is due or none is
        // already running for this key.
        executeTask(false);

        return rootView;
    }

    /**
     * The request parameters come from the app's private preferences. providerId and collegeId are
     * read from the JSON string "moreDataNew" and default to "". Profile, userId and userNC
     * default to "public".
     */
    private void executeTask(boolean forceRefresh) {
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        JSONObject moreDataNew = JsonParser.createJSONObject(preferences.getString("moreDataNew", ""));
        String providerId = JsonParser.getString(moreDataNew, "providerId", "");
        String collegeId = JsonParser.getString(moreDataNew, "collegeId", "");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("roleId", preferences.getString("profile", "public"));
        params.put("userId", preferences.getString("userId", "public"));
        params.put("userNC", preferences.getString("userNC", "public"));
        params.put("source", "social");
        params.put("providerId", providerId);
        params.put("collegeId", collegeId);

        // A new task is made for each request. The key and the force flag must be set before
        // executeTask, which reads them.
        SocialTask socialTask = new SocialTask(getActivity());
        socialTask.setForceRefresh(forceRefresh);
        socialTask.setKey(key);
        socialTask.executeTask(SocialConstants.ACTION_GET_SOCIAL_LIST, SocialConstants.SOCIAL_SIMPLE_MINI_DASH_CLIENT, params);
    }

    @Override
    public void onRefresh() {
        // A user-started refresh is forced, which also makes SocialTask show errors.
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
        SocialVO social = mAdapter.getItem(position);
        getIntentForApp(social.getAppUrl(), social.getPackageNameApp(), social.getUrl(), social.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty label follows the cached list size from the model, not the adapter contents.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, SocialModel.getInstance().getSocialList(key).size());
        FragmentMelralor.updateLastUpdate(SocialModel.getInstance().getLastUpdate(key), activity);
        // On first display this runs right after the call in onCreateView. If that call started a
        // request, the key's in-flight flag is set, so this one only shows the spinner.
        executeTask(false);
        isVisible = true;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed. In that case
     * the app URL is skipped and the store URL opens in MelralorWebView, titled with the
     * upper-cased name.
     */
    private void getIntentForApp(String urlApp, String pckage, String urlStore, String name) {
        Intent appIntent;
        try {
            getActivity().getPackageManager().getPackageInfo(pckage, 0);
            appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlApp));
            startActivity(appIntent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appIntent = new Intent(getActivity(), MelralorWebView.class);
            appIntent.putExtra("melralor.KEY_URL", urlStore);
            appIntent.putExtra("melralor.KEY_TITLE", name.toUpperCase());
            startActivity(appIntent);
        }
    }

    /**
     * Same installed-package check, but it returns the intent: a view intent for the app URL, or
     * for the store URL when the package is missing.
     */
    private Intent getIntentForApp(String urlApp, String pckage, String urlStore) {
        Intent appIntent;
        try {
            getActivity().getPackageManager().getPackageInfo(pckage, 0);
            appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlApp));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStore));
        }

        return appIntent;
    }
}
