/*
 * Shows the user's Office 365 contacts so they can be ticked as recipients of one kind, then
 * returns to the previous screen. On creation it seeds ContactManager from the comma-separated
 * "email" argument and builds a ContactAdapter over the model's contact list for a key derived
 * from the arguments. It then starts an EmailTask that fetches contacts from the Microsoft Graph
 * contacts endpoint, ordered by display name. Scrolling to the end requests the next-page link
 * stored in the model, and pull-to-refresh fetches the first page again with forceRefresh. The
 * views, adapter and activity sit in static fields so other code can reach the live screen, and
 * onDestroyView clears them.
 */
package com.melralor.au.torrens.office365;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.office365.model.ContactVO;
import com.melralor.au.torrens.office365.model.Office365Model;
import com.melralor.au.torrens.office365.network.Office365RequestManager;
import com.melralor.au.torrens.office365.oauth.AuthenticationManager;

import java.util.List;

public class ContactListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "EMAIL CONTACT LIST";
    //Views
    private ListView mList;
    private View loadMoreView;
    /**
     * Static so code outside the fragment can reach the current instance's views; they hold valid
     * views only between onCreateView and onDestroyView.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    //Utils
    public static boolean isVisible;
    public static EmailActivity mActivity;
    /**
     * Guards paging: it is set when a next-page request starts, so onScroll, which fires
     * repeatedly, issues only one request until removeLoadMoreView resets it.
     */
    boolean loadingMore = false;
    public static ContactAdapter mAdapter;
    /**
     * Model key for this screen: the "com.melralor.key" argument plus "-CONTACT", so "K" becomes
     * "K-CONTACT". The contact list, next link and last update are all looked up under this key.
     */
    public static String key;
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.office365_attachments_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        key = getArguments().getString("com.melralor.key") + "-CONTACT";
        type = getArguments().getInt("com.melralor.type");
        String email = getArguments().getString("email");
        mActivity = (EmailActivity) getActivity();
        mActivity.setTitle(getString(R.string.office365_contacts_title));

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.email365_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Converts 24 dp to pixels for the end offset of the refresh indicator; at a density of
        // 2.0 this gives 48 px.
        int offsetRefreshIndicator = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, offsetRefreshIndicator);

        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadMoreView = inflater1.inflate(R.layout.office365_load_more_contacts, null, false);

        mList = (ListView) view.findViewById(R.id.email365_list);
        mEmptyList = (TextView) view.findViewById(R.id.email365_list_empty);
        mEmptyList.setText(R.string.office365_empty_contact_list);

        // Recipients are seeded before the adapter is built so the first bind already shows them
        // checked.
        loadEmails(email);
        setupListAdapter();
        setupListView();

        isVisible = true;


        // Requests the first page with forceRefresh false and loadingMore false; onRefresh sends
        // the same URL with forceRefresh true.
        executeTask(false, "https://graph.microsoft.com/v1.0/me/contacts?$orderby=displayName", false);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_office365_contacts, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The OK item only pops the back stack; the ticked recipients already live in
            // ContactManager, so nothing is passed back.
            case R.id.menu_office365_contacts_ok:
                getFragmentManager().popBackStack();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void loadEmails(String email) {
        // Expects a non-null argument. "a@x,b@x" adds two addresses, and split drops a trailing
        // empty piece, so "a@x,b@x," (the form getRecipients produces) adds the same two.
        if (!email.isEmpty()) {
            for (String item : email.split(",")) {
                ContactManager.getInstance().addRecipient(item, type);
            }
        }
    }

    private void setupListAdapter() {
        // ArrayAdapter keeps the given list object rather than a copy, so later changes to the
        // model's list appear once the adapter is notified.
        List<ContactVO> list = Office365Model.getInstance().getContactList(key);
        mAdapter = new ContactAdapter(getActivity(), list, type);
    }

    private void setupListView() {
        mList.setAdapter(mAdapter);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                Object nextLink = Office365Model.getInstance().getNextLink(key);
                // Pages only when the list is non-empty, no page is already loading, and the model
                // holds a next link for this key.
                if (totalItemCount != 0 && !loadingMore && nextLink != null) {
                    // True when the last row is on screen: with 12 rows, first visible 4 and 8
                    // visible, 4 + 8 = 12 starts a request.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        showLoadMoreView();
                        executeTask(true, nextLink.toString(), true);
                    }
                }
            }
        });
    }

    private void showLoadMoreView() {
        loadingMore = true;
        // loadingMore is set before the footer is added, so no further page is requested until
        // removeLoadMoreView runs.
        mList.addFooterView(loadMoreView);
    }

    public void removeLoadMoreView() {
        loadingMore = false;
        mList.removeFooterView(loadMoreView);
    }

    @Override
    public void onRefresh() {
        executeTask(true, "https://graph.microsoft.com/v1.0/me/contacts?$orderby=displayName", false);
    }

    /**
     * Builds a request from the current access token and the URL, then hands the key, the paging
     * and refresh flags and this fragment to an EmailTask under the OFFICE365_ACTION_GET_CONTACTS
     * action.
     */
    private void executeTask(boolean forceRefresh, String url, boolean loadingMore) {

        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager
                .getInstance().getAccessToken())
                .setRequestUrl(url);

        EmailTask task = new EmailTask(getActivity(), builder);
        task.setKey(key);
        task.setLoadingMore(loadingMore);
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.executeTask("OFFICE365_ACTION_GET_CONTACTS", null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;

        FragmentMelralor.updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), mActivity);
        // Shows or hides the empty-list message based on the model's current list size for this
        // key.
        setVisibilityEmptyList(mEmptyList, Office365Model.getInstance().getContactList(key).size());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only clears the shared references if they still belong to this instance.
        if (mActivity == getActivity()) {
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mAdapter = null;
            mActivity = null;
        }
    }
}
